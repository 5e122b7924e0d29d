/*
 * Displays one recipe card, chosen by the integer "type" extra of the launching intent. onCreate
 * first styles and wires the back image as the other diet screens do, then looks up the title bar,
 * image, title, subtitle and body views. Last, it runs one of nine fixed branches, which fills all
 * five views. The lookups must come before the branch because each branch writes through those
 * fields. No other state is kept, and the card is rebuilt from the intent each time onCreate runs.
 */
package com.brarira.training.sixpack.mainscreen;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarira.training.sixpack.R;
import com.rey.material.drawable.RippleDrawable;

public class DietActivityDetail extends AdsActivity {
    /**
     * These stay null until onCreate assigns them from the layout, so nothing may touch them
     * before that.
     */
    private TextView titleBar, foodTitle, foodSubtitle, contentText;
    private ImageView foodImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain imgBack, image, titleFood, subtitleFood, content and titleBar
        // with the widget types that the casts below assume.
        setContentView(R.layout.activity_diet_detail);

        // Fully qualified because the plain ImageView import names the Android widget used for
        // foodImage, while the back control is the material-library widget.
        com.rey.material.widget.ImageView imageView = (com.rey.material.widget.ImageView) findViewById(R.id.imgBack);
        TypedArray a = getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
        // Action bar height in pixels from the theme, or 0 if the theme does not define it.
        int minHeight = (int) a.getDimension(0, 0);
        // Recycling returns the pooled array, so the dimension has to be read into minHeight
        // before this call.
        a.recycle();
        RippleDrawable.Builder drawable = new RippleDrawable.Builder();
        // With an action bar height of 112 px the radius is 56, which makes the ripple fully
        // rounded on a control of that height.
        drawable.cornerRadius(minHeight / 2);
        drawable.backgroundAnimDuration(300);
        drawable.rippleColor(getResources().getColor(R.color.rd_rippleColor));
        drawable.backgroundColor(getResources().getColor(R.color.rd_backgroundColor));
        imageView.setBackgroundDrawable(drawable.build());

        // This is the Android ImageView, so setImageResource in each branch replaces the picture
        // by resource id.
        foodImage = (ImageView) findViewById(R.id.image);
        foodTitle = (TextView) findViewById(R.id.titleFood);
        foodSubtitle = (TextView) findViewById(R.id.subtitleFood);
        contentText = (TextView) findViewById(R.id.content);
        titleBar = (TextView) findViewById(R.id.titleBar);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing returns to the list screen below this one on the back stack.
                finish();
            }
        });

        // In the shown code this intent is always built by DietActivityFirst or
        // DietActivitySecond, and both put a type extra on it.
        Intent mIntent = getIntent();
        // A missing extra yields 0. Neither 0 nor any value above 9 matches a branch below, so the
        // views keep whatever the layout defines.
        int type = mIntent.getIntExtra("type", 0);
        // types 1-5 come from DietActivityFirst, 6-9 from DietActivitySecond
        if (type == 1) {
            // Type 1 comes from the buttonDay control of DietActivityFirst. Like every branch, it
            // puts the same heading on both the title bar and the card title.
            titleBar.setText("IN THE MORNING ON AN EMPTY STOMACH");
            foodTitle.setText("IN THE MORNING ON AN EMPTY STOMACH");
            foodImage.setImageResource(R.drawable.wl_diet_2);
            foodSubtitle.setText("Drink 1 glass of Water For Weight Loss");
            // The body is plain text whose \n breaks and bullet characters the TextView shows as
            // written.
            contentText.setText("Water For Weight Loss Recipe \n\nIngredients:\n" +
                    "• 2 liters of water\n" +
                    "• 1 tsp grated ginger\n" +
                    "• 1 cucumber, peeled and sliced thinly\n" +
                    "• 1 lemon, sliced\n" +
                    "• 12 fresh mint leaves\n" +
                    "\n" +
                    "Mix all the ingredients in a big pitcher and leave overnight to infuse the flavors. During the day, try to drink all the contents of the pitcher");
        } else if (type == 2) {
            // Type 2 comes from buttonDay1 of DietActivityFirst.
            titleBar.setText("BREAKFAST");
            foodTitle.setText("BREAKFAST");
            foodImage.setImageResource(R.drawable.wl_breakfast);
            foodSubtitle.setText("Delicious Porridge");
            contentText.setText("Recipe\n\n" +
                    "• 1 tbsp of rolled oats or muesli without additives\n" +
                    "• Mix 1 cup of low-fat milk with slices of pineapple (180g, canned)\n" +
                    "• Sprinkle with 1/4 cup of sunflower seeds.");
        } else if (type == 3) {
            // Type 3 comes from buttonDay2 of DietActivityFirst.
            titleBar.setText("LUNCH");
            foodTitle.setText("LUNCH");
            foodImage.setImageResource(R.drawable.wl_lunch);
            foodSubtitle.setText("Tuna and Salado");
            contentText.setText("• Tuna in water(120g)\n" +
                    "• Salad with 1 tbsp. boiled young carrots with grated cheese\n" +
                    "• 1 glass of water for weight loss");
        } else if (type == 4) {
            // Type 4 comes from buttonDay3 of DietActivityFirst.
            titleBar.setText("DINNER");
            foodTitle.setText("DINNER");
            foodImage.setImageResource(R.drawable.wl_dinner);
            foodSubtitle.setText("Fish and Potatoes");
            contentText.setText("Grilled Fish Recipe\n" +
                    "\n" +
                    "Ingredients:\n" +
                    "• 4 fish (dorado)\n" +
                    "• 4 sprigs of fresh rosemary\n" +
                    "• thyme, to taste\n" +
                    "• 100 ml of olive oil\n" +
                    "• 100 grams of garlic confit\n" +
                    "• salt, to taste\n" +
                    "• pepper, to taste\n" +
                    "\n" +
                    "Directions:\n" +
                    "• Prepare garlic confit. Cover the garlic cloves with oil and cook on low heat for about an hour until the garlic is tender. Make sure the oil never comes to a boil!\n" +
                    "• Clean and gut the fish, make diagonal cuts on each side to the bone. Place the garlic, rosemary, and thyme into the abdomen, and season with salt and pepper, brush with oil.\n" +
                    "• Prepare the grill and cook the fish until it is done. It is not recommended to turn the fish earlier than after 7 minutes; otherwise, it will stick to the grid.\n" +
                    "\n" +
                    "Garnish\n" +
                    "• 1 baked jacket potato\n" +
                    "• 1 cup of steamed green beans\n" +
                    "\n" +
                    "1 glass of Water For Weight Loss");
        } else if (type == 5) {
            // Type 5 comes from buttonDay4 of DietActivityFirst and is the last value that screen
            // sends.
            titleBar.setText("SNACK");
            foodTitle.setText("SNACK");
            foodImage.setImageResource(R.drawable.wl_snack);
            foodSubtitle.setText("Blueberry Smoothie");
            contentText.setText("Mix in a blender\n" +
                    "\n" +
                    "• 1 cup of frozen blueberries\n" +
                    "• 1 cup of low-fat milk or yogurt\n" +
                    "• a handful of flax seeds");
        } else if (type == 6) {
            // Type 6 comes from buttonDay1 of DietActivitySecond, which maps buttonDayN to type 5
            // + N.
            titleBar.setText("BREAKFAST");
            foodTitle.setText("BREAKFAST");
            foodImage.setImageResource(R.drawable.wl_breakfast_second);
            foodSubtitle.setText("Mango Walnut Spinach Salad");
            contentText.setText("Recipe:\n" +
                    "\n" +
                    "• Mix fresh spinach leaves with slices of 1/2 of mango\n" +
                    "• 1/4 red sweet pepper\n" +
                    "• 4 young carrots\n" +
                    "• 2 tbsp of walnuts.\n" +
                    "• Season with 1 tbsp of raisins and wine vinegar (2 tbsp).\n" +
                    "• Serve in a whole-wheat pita half");
        } else if (type == 7) {
            // Type 7 comes from buttonDay2 of DietActivitySecond.
            titleBar.setText("SECOND BREAKFAST");
            foodTitle.setText("SECOND BREAKFAST");
            foodImage.setImageResource(R.drawable.wl_breakfast_second_secon);
            foodSubtitle.setText("Chocolate & Banana Yogurt");
            contentText.setText("Recipe:\n" +
                    "\n" +
                    "• Mix sliced 1/2 of banana and 1/4 of a chocolate bar with the low-fat natural yogurt (180 g)");
        } else if (type == 8) {
            // Type 8 comes from buttonDay3 of DietActivitySecond.
            titleBar.setText("LUNCH");
            foodTitle.setText("LUNCH");
            foodImage.setImageResource(R.drawable.wl_lunch_second);
            foodSubtitle.setText("Mediterranean Salad");
            contentText.setText("Recipe:\n" +
                    "\n" +
                    "• Boil 1/2 cup of red lentils\n" +
                    "• Mix with 1/2 cup of cherry tomatoes (halves), 1 sliced cucumber, 10 large black olives\n" +
                    "• Season with 1 tsp of lemon juice and serve with a toasted whole wheat pita half");
        } else if (type == 9) {
            // Type 9 comes from buttonDay4 of DietActivitySecond and is the highest value any
            // shown caller sends.
            titleBar.setText("DINNER");
            foodTitle.setText("DINNER");
            foodImage.setImageResource(R.drawable.wl_dinner_second);
            foodSubtitle.setText("Hummus with Olives and Tomato");
            // The body ends with a trailing \n, which adds an empty last line under the
            // directions.
            contentText.setText("Recipe:\n" +
                    "\n" +
                    "Spread hummus (2 tbsp) on 2 whole grain crispbreads.\n" +
                    "• Put a tomato slice and 2.5 halved green olives.\n" +
                    "• Serve with an orange\n" +
                    "\n" +
                    "Hummus Recipe.\n" +
                    "Ingredients:\n" +
                    "• 400 g chickpeas\n" +
                    "• 1 lemon\n" +
                    "• 5 tbsp of olive oil\n" +
                    "• 2 tbsp of ground sesame seeds\n" +
                    "• 1 garlic clove\n" +
                    "• 0.5 tbsp of ground coriander, 0.5 tbsp of ground cumin, fresh paprika and parsley to taste\n" +
                    "\n" +
                    "Directions:\n" +
                    "Soak the chickpeas overnight. In the morning, cook until soft. Drain, allow to cool until warm. Blend well (it is better to use a blender) + sesame seeds, and garlic. You should reach a consistency of thick cream; you can slowly add the water in which you boiled the chickpeas. Add lemon juice (optional), olive oil, sesame seeds, crushed garlic, and spices. Blend again to a paste it is better to use a blender add the chopped parsley leaves.\n");
        }

    }

}
