package cn.com.ixnonia.main.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 控件注入. D3Activity.setContentView fills the field with findViewById(id); when click is given,
 * a click on the view calls the activity's public method of that name with the clicked View.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface D3View {
	/**
	 * 控件id
	 */
	int id();

	/**
	 * 点击事件方法名, empty for none
	 */
	String click() default "";
}
