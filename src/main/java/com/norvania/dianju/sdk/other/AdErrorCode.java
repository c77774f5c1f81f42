/*
 * Lists ad error states, each pairing a numeric code with a message string; codes 11 to 13
 * describe ad preparation and 101 to 106 describe network and data failures.
 */
package com.norvania.dianju.sdk.other;

public enum AdErrorCode {
    UNPREPARED(11,"还未准备广告，请先调用准备广告的接口。"),
    PREPARING(12,"广告准备正进行中。"),
    PREPAREFINISHED(13,"广告已经准备完成。"),

    NETWORK_DISCONNECTED(101, "无网络连接。"),
    RESPONSE_ERROR(102, "服务器应答错误。"),
    PARSE_DATA_ERROR(103, "数据解析错误。"),
    NET_IO_ERROR(104, "网络通信异常。"),
    NO_AD_DATA(105,"无广告数据。"),
    UNKOWN(106,"未知异常。");

    public int code;
    public String message;

    AdErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
