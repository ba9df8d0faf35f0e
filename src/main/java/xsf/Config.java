package xsf;

/**
 * 全局配置: 调试开关和默认邮件服务器
 */
public class Config {

	public static boolean DEBUG = false;

	public static String MAIL_SERVER;
	public static String MAIL_USER;
	public static String MAIL_PASSWORD;
}
