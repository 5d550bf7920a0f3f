/*
 * Holds references to the views of one gift entry: a picture, name and price TextViews, a count
 * TextView, and the ImageViews jia_gift and jian_gift. It only stores and returns them and does no
 * arithmetic on gift_num or the price, so fields stay null until their setters run.
 */
package factory;

import android.widget.ImageView;
import android.widget.TextView;

public class Giftinfo {
    private ImageView gift_p;
    private TextView gift_name;
    private TextView gife_price;
    private ImageView jia_gift;
    private TextView gift_num;
    private ImageView jian_gift;


    public ImageView getGift_p() {
        return gift_p;
    }

    public void setGift_p(ImageView gift_p) {
        this.gift_p = gift_p;
    }

    public TextView getGift_name() {
        return gift_name;
    }

    public void setGift_name(TextView gift_name) {
        this.gift_name = gift_name;
    }

    public TextView getGife_price() {
        return gife_price;
    }

    public void setGife_price(TextView gife_price) {
        this.gife_price = gife_price;
    }


    public ImageView getJia_gift() {
        return jia_gift;
    }

    public void setJia_gift(ImageView jia_gift) {
        this.jia_gift = jia_gift;
    }




    public TextView getGift_num() {
        return gift_num;
    }

    public void setGift_num(TextView gift_num) {
        this.gift_num = gift_num;
    }

    public ImageView getJian_gift() {
        return jian_gift;
    }

    public void setJian_gift(ImageView jian_gift) {
        this.jian_gift = jian_gift;
    }
}
