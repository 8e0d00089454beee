package cn.com.pelrovio.projectk.act.legwork;

/**
 * HttpRequestService 请求失败的原因
 */
public enum HttpRequestError {
	/** 网络或 HTTP 出错 */
	onHttpError,
	/** 返回的内容不是预期的 json */
	onParseError,
	/** 服务器返回的 code 不为 0，消息是 code */
	onCodeError
}
