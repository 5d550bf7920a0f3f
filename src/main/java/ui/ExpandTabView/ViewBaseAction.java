package ui.ExpandTabView;

/**
 * Tab条目后展示页视图基类接口定义
 * 
 *
 */
public interface ViewBaseAction {
	
	/**
	 * 显示
	 */
	public void show(); 
	
	/**
	 * 隐藏
	 */
	public void hide();
}
