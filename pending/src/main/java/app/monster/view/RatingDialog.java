package app.monster.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Builds the five-star rating view from monster_extension_rate. The star array is fixed at five,
 * and every star starts empty.
 */
public class RatingDialog {

    public View view;
    public MonsterDialog dialog;
    public Context context;
    public LinearLayout starsLayout;
    public ImageButton[] starButtons;
    public TextView gotoGooglePlayText;

    /**
     * Starts at 0, which is below every star value, because the stars pass values 1 to 5.
     */
    public int rating = 0;

    public RatingDialog(Context context, MonsterDialog dialog) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.monster_extension_rate, null);
        starsLayout = view.findViewById(R.id.layoutStars);
        starButtons = new ImageButton[5];
        starButtons[0] = view.findViewById(R.id.ratingStar1);
        starButtons[1] = view.findViewById(R.id.ratingStar2);
        starButtons[2] = view.findViewById(R.id.ratingStar3);
        starButtons[3] = view.findViewById(R.id.ratingStar4);
        starButtons[4] = view.findViewById(R.id.ratingStar5);
        for(int i = 0; i < starButtons.length; i++) {
            starButtons[i].setImageResource(R.drawable.star_empty);
            // star ratings are 1-based
            starButtons[i].setOnClickListener(new StarClickListener(this, i + 1));
        }
        gotoGooglePlayText = view.findViewById(R.id.tvGotoGooglePlay);
        this.dialog = dialog;
    }

}
