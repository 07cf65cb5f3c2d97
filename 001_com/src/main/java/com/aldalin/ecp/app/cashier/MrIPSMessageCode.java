package com.aldalin.ecp.app.cashier;

public interface MrIPSMessageCode {
	String ERR_SYS_MT = "IPS00001";// 系统维护！
	String ERR_DATA_INVALID = "IPS00002";// 送入时间错误或测试环境误用生产环境商户号。
	String ERR_VERSION_NFND = "IPS00003";//版本没有定义
	String ERR_VERSION_INVAL = "IPS00004";//版本语法错误
	String ERR_VERSION_NUSE = "IPS00005";//此版本已停用
	String ERR_MERC_NFND = "IPS00006";//商户没有定义
	String ERR_SGN_FLD_NFND = "IPS00007";//签名字段没有送入
	String ERR_SGN_NE = "IPS00008";//签名错误
	String ERR_CERT_SGN = "IPS00009";//证书签名错误
	String ERR_CERT_VERIFY_SGN = "IPS00010";//证书验证签名错误
}
