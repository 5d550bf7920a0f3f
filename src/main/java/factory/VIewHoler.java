/*
 * Holds one TextView reference, stored and read through its setter and getter.
 */
package factory;

import android.widget.TextView;

public class VIewHoler {
   
    private TextView test_list;

    public TextView getTest_list() {
        return test_list;
    }

    public void setTest_list(TextView test_list) {
        this.test_list = test_list;
    }
}
