package cn.com.welterix.dolphinradio.weibo;

/**
 * Option values for Tencent requests: response format and paging direction.
 */
public class TencentType {
	public enum ResultType {
		ResultType_Xml, ResultType_Json
	};
	
	public enum PageFlag {
		PageFlag_First, PageFlag_Next, PageFlag_Last
	};
}
