/*
 * Stand-in for the payment SDKs that the two pay screens stand for: Alipay's PayTask.pay()
 * (zhifu.PayDemoActivity) and WeChat Pay's IWXAPI.sendReq(PayReq) (paydemo.PayActivity). It is a
 * stand-in: these billing services cannot be reached here, so a payment the app asks for answers
 * "not paid". Only a test's own call to markPaid() makes a trade paid: like the provider's server
 * it posts the payment notice to the order's notify_url, and from then on pay() answers paid for it.
 */
package standin.pay;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.Set;

import android.util.Log;

public class PayStandIn {

	private static final String TAG = "PayStandIn";
	/** Trade numbers a test marked paid. */
	private static final Set<String> paid = new HashSet<String>();

	/**
	 * Asks the provider to pay the trade out_trade_no for fee. Returns true when it is paid, false when
	 * the payment did not happen (the user could not pay here, as after a cancel).
	 */
	public static synchronized boolean pay(String outTradeNo, String fee) {
		// The answer comes only from the in-memory set, with no payment screen or network call;
		// Alipay's PayTask.pay instead returns a result string carrying a resultStatus code.
		boolean done = paid.contains(outTradeNo);
		Log.i(TAG, "pay " + outTradeNo + " fee " + fee + (done ? ": paid" : ": not paid"));
		return done;
	}

	/**
	 * For tests only: marks the trade paid and posts the provider's notice (out_trade_no,
	 * trade_status=TRADE_SUCCESS) to notifyUrl. Returns the server's reply.
	 */
	public static String markPaid(String notifyUrl, String outTradeNo) throws IOException {
		synchronized (PayStandIn.class) {
			paid.add(outTradeNo);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(notifyUrl).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded;charset=UTF-8");
			// The notice sends only these two fields and no signature, while Alipay's real
			// asynchronous notice is signed and carries more fields.
			String body = "out_trade_no=" + URLEncoder.encode(outTradeNo, "UTF-8")
					+ "&trade_status=TRADE_SUCCESS";
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) != -1) {
				reply.write(buf, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
