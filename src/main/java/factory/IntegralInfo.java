/*
 * Carries one points-history entry as three plain strings with getters and setters; nothing is
 * parsed, so amounts and times keep whatever format the caller stored.
 */
package factory;

//我的积分类
public class IntegralInfo {
    private String	integralContent;//操作内容
    /**
     * Package-private, so same-package code can read it without the getter.
     */
    String integralNumber;//获得或花费的积分（负号表示花费）
    String integralDate;//操作时间

    public String getIntegralContent() {
        return integralContent;
    }
    public void setIntegralContent(String integralContent) {
        this.integralContent = integralContent;
    }
    public String getIntegralNumber() {
        return integralNumber;
    }
    public void setIntegralNumber(String integralNumber) {
        this.integralNumber = integralNumber;
    }
    public String getIntegralDate() {
        return integralDate;
    }
    public void setIntegralDate(String integralDate) {
        this.integralDate = integralDate;
    }


}
