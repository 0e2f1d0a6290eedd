/*
 * Binds views to fields by annotation for every screen that extends this class. setContentView
 * inflates the layout, then reflection fills each @D3View field of the subclass. Each bound view
 * that names a click method gets an EventListener, which looks that public method up and calls it
 * when the view is tapped. Only the setContentView(int) overload binds views, so a subclass must
 * call it before it uses its annotated fields.
 */
package cn.com.ixnonia.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import cn.com.ixnonia.main.view.D3View;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The base activity of the screens. After setContentView every @D3View field of the subclass is
 * filled with its view and, when click is given, the view's clicks call the named method of this
 * activity.
 */
public class D3Activity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Binding has to follow inflation, because findViewById only sees views once the layout is
		// set.
		initInjectedView();
	}

	/**
	 * Walks the class chain from the subclass up to D3Activity. A view that is missing or not of
	 * the field's type leaves the field null (two screens share one layout with different types).
	 */
	private void initInjectedView() {
		// The loop stops at D3Activity, so fields declared here or in its ancestors are never
		// scanned. getDeclaredFields also returns private fields of each subclass level.
		for (Class<?> c = getClass(); c != D3Activity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				D3View d3View = field.getAnnotation(D3View.class);
				if (d3View == null) {
					continue;
				}
				View view = findViewById(d3View.id());
				// isInstance is false for a null view, so an id missing from the layout is skipped
				// here instead of failing in field.set.
				if (!field.getType().isInstance(view)) {
					continue;
				}
				try {
					// The annotated fields are normally private, as in FeedBackAct, so they must
					// be made accessible before set.
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
				// An AdapterView throws on setOnClickListener, so its click is not bound.
				if (!"".equals(d3View.click()) && !(view instanceof AdapterView)) {
					view.setOnClickListener(new EventListener(d3View.click()));
				}
			}
		}
	}

	/**
	 * Calls the activity's public method of the given name with the clicked view.
	 */
	private class EventListener implements View.OnClickListener {
		private String methodName;

		public EventListener(String methodName) {
			this.methodName = methodName;
		}

		@Override
		public void onClick(View v) {
			try {
				// getMethod finds only public methods, inherited ones included, that take exactly
				// one View. The lookup runs on every tap, so a misspelled click name fails with a
				// RuntimeException only when the view is tapped.
				Method method = D3Activity.this.getClass().getMethod(methodName, View.class);
				method.invoke(D3Activity.this, v);
			} catch (InvocationTargetException e) {
				// Unwrapping lets the handler's own unchecked exception or error surface
				// unchanged. Checked causes are wrapped in a RuntimeException.
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (NoSuchMethodException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
