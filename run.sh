#!/bin/bash
# The start: builds the app, then runs it from its launcher screen (Welcome) under Robolectric,
# against the stand-in server (stubs/standin, started in-process on 127.0.0.1 at a free port).
# Commands are read from standard input, one a line (see README.md); the top screen is printed
# after each.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens=java.base/java.io=ALL-UNNAMED \
	-cp "target/test-classes:target/classes:$(cat target/cp.txt):target/monitor/classes.jar" \
	org.junit.runner.JUnitCore cn.com.ixnonia.main.host.ConsoleHost
