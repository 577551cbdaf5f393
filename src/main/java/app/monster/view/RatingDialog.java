/*
 * Inflates the rating extension layout and gathers its five star buttons into an array in order.
 * Every star starts empty and gets a StarClickListener holding this object and its rating value,
 * so the star at index 2 reports 3. The dialog reference is stored after the listeners are built,
 * and they reach it through this object.
 */
package app.monster.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class RatingDialog {

    public View contentView;
    public MonsterDialog monsterDialog;
    public Context context;
    public LinearLayout starsLayout;
    public ImageButton[] stars;
    public TextView gotoGooglePlayText;

    public int rating = 0;

    public RatingDialog(Context context, MonsterDialog dialog) {
        this.context = context;
        // Inflates with the application context; the passed context is only stored.
        LayoutInflater inflater = (LayoutInflater) Application.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.monster_extension_rate, null);
        starsLayout = contentView.findViewById(R.id.layoutStars);
        stars = new ImageButton[5];
        stars[0] = contentView.findViewById(R.id.ratingStar1);
        stars[1] = contentView.findViewById(R.id.ratingStar2);
        stars[2] = contentView.findViewById(R.id.ratingStar3);
        stars[3] = contentView.findViewById(R.id.ratingStar4);
        stars[4] = contentView.findViewById(R.id.ratingStar5);
        for(int i = 0; i < stars.length; i++) {
            stars[i].setImageResource(R.drawable.star_empty);
            // star ratings are 1-based
            stars[i].setOnClickListener(new StarClickListener(this, i + 1));
        }
        gotoGooglePlayText = contentView.findViewById(R.id.tvGotoGooglePlay);
        this.monsterDialog = dialog;
    }

}
