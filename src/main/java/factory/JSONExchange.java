package factory;

public class JSONExchange {
	//ErrorCode = -1 : 代表服务器不工作
	//ErrorCode = 0 : 代表返回结果正常读取
	public Integer 		ErrorCode;
	public String	 	ErrorMessage;
	public String		Message;
	/**
	 * True only after a 200 reply parses; false otherwise.
	 */
	public Boolean		State;
}
