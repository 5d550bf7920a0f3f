/*
 * Holds references to the views of one consulting list entry: a photo ImageView, TextViews for
 * name, time and charID, and a join Button. It only stores and returns them, so fields stay null
 * until set.
 */
package factory;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Each getter returns exactly the view last passed to its setter, with no checks or copying.
 */
public class Consulting {
    private ImageView people_pho;
    private TextView consulting_name;
    private TextView consulting_time;
    private TextView charID;
    private Button consulting_join;

    public Button getConsulting_join() {
        return consulting_join;
    }

    public void setConsulting_join(Button consulting_join) {
        this.consulting_join = consulting_join;
    }

    public TextView getCharID() {
        return charID;
    }

    public void setCharID(TextView charID) {
        this.charID = charID;
    }
    public ImageView getPeople_pho() {
        return people_pho;
    }

    public void setPeople_pho(ImageView people_pho) {
        this.people_pho = people_pho;
    }

    public TextView getConsulting_name() {
        return consulting_name;
    }

    public void setConsulting_name(TextView consulting_name) {
        this.consulting_name = consulting_name;
    }

    public TextView getConsulting_time() {
        return consulting_time;
    }

    public void setConsulting_time(TextView consulting_time) {
        this.consulting_time = consulting_time;
    }
}
