package app.baseclass;

/**
 * @Description: 控件事件统一通过AppOper接口事件监听响应
 */
public interface AppOper {
	/**
	 * 0x3E8 is 1000.
	 */
	public static final int TITLE_REFRESH_ACTION = 0x3E8;

	/**
	 * 定义控件事件监听响应方法
	 * 
	 * @param view
	 *            :触发OnAction事件控件本身 
	 * @param what
	 *            :为API已知的定义值
	 * @param msg
	 *            :随事件附带的信息
	 */
	public void OnAction(BaseControl view, int what, Object msg);
}
