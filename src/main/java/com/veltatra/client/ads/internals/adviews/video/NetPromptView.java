/*
 * Builds a rounded prompt panel entirely in code: a vertical LinearLayout split into two equal
 * halves. The top half holds a centered title, and the bottom half holds a pill-shaped confirm
 * button centered in a RelativeLayout. setText fills both texts, setSize sizes the button relative
 * to a given width and height, and setConfirmViewClickListener attaches its click handler. All
 * three work on views created in the constructor, so they can be called any time after
 * construction.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.style.Colors;
import com.veltatra.client.ads.internals.utils.ViewUtils;

public class NetPromptView extends LinearLayout {

    private TextView titleView;
    private Button confirmButton;

    public NetPromptView(Context context) {
        this(context, null);
    }

    public NetPromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        float radius = 30f;

        GradientDrawable shape = new GradientDrawable();
        // The array holds an x and a y radius for each of the four corners, so all eight values
        // are needed to round every corner by 30 pixels.
        shape.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
        shape.setColor(Colors.promptBackgroundColor);
        // A zero-width stroke in the fill color leaves no visible border.
        shape.setStroke(0, Colors.promptBackgroundColor);
        setBackgroundCompat(this, shape);

        // Height 0 with weight 1 makes the LinearLayout share vertical space by weight, and both
        // children get these same params, so the title and the button area each take half the
        // height.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
        params.weight = 1;

        titleView = new TextView(context);
        titleView.setId(ViewUtils.generateViewId());
        titleView.setTextColor(Colors.promptTextColor);
        titleView.setTextSize(20);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView, params);

        RelativeLayout relativeLayout = new RelativeLayout(context);
        relativeLayout.setId(ViewUtils.generateViewId());
        relativeLayout.setBackgroundColor(Color.TRANSPARENT);
        addView(relativeLayout, params);

        confirmButton = new Button(context);
        confirmButton.setId(ViewUtils.generateViewId());

        GradientDrawable buttonShape = new GradientDrawable();
        // The large corner radius rounds the button's ends into a pill shape instead of the
        // panel's gentler corners.
        buttonShape.setCornerRadius(90);
        buttonShape.setColor(Colors.buttonBackgroundColor);
        buttonShape.setStroke(0, Colors.buttonBackgroundColor);
        setBackgroundCompat(confirmButton, buttonShape);

        confirmButton.setTextColor(Colors.buttonTextColor);
        confirmButton.setTextSize(20);
        confirmButton.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(confirmButton, buttonParams);
    }

    private void setBackgroundCompat(View view, GradientDrawable shape) {
        // setBackground exists only from API 16; older devices get setBackgroundDrawable with the
        // same drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        } else {
            view.setBackgroundDrawable(shape);
        }
    }

    public void setText(String title, String buttonText) {
        titleView.setText(title);
        confirmButton.setText(buttonText);
    }

    public void setSize(int lw, int lh) {
        // Reuses the RelativeLayout params set when the button was added, so the CENTER_IN_PARENT
        // rule stays and only the size changes. Example: lw 600 and lh 400 give (600*7)/10 = 420
        // by 400/4 = 100 pixels.
        ViewGroup.LayoutParams layoutParams = confirmButton.getLayoutParams();
        layoutParams.width = (lw * 7) / 10;
        layoutParams.height = lh / 4;
        confirmButton.setLayoutParams(layoutParams);
    }

    public void setConfirmViewClickListener(OnClickListener okListener) {
        confirmButton.setOnClickListener(okListener);
    }
}
