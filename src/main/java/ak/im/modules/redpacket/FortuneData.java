/*
 * Gson fills these fields from the wallet JSON under the keys named in SerializedName, and the
 * getters only read them. Income, expenditure and balance are numbers, while points and coupons
 * stay strings as received.
 */
package ak.im.modules.redpacket;

import com.google.gson.annotations.SerializedName;

/**
 * The wallet of the user: money in and out, balance, points and coupons.
 */
public class FortuneData {
    @SerializedName("income")
    private double income;
    @SerializedName("expend")
    private double expend;
    @SerializedName("balance")
    private double balance;
    @SerializedName("integral")
    private String integral;
    @SerializedName("coupon")
    private String coupon;

    public double getIncome() {
        return income;
    }

    public double getExpend() {
        return expend;
    }

    public double getBalance() {
        return balance;
    }

    /**
     * Points.
     */
    public String getIntegral() {
        return integral;
    }

    public String getCoupon() {
        return coupon;
    }
}
