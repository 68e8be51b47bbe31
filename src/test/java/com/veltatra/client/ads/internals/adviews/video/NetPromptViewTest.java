/*
 * Checks NetPromptView: the texts set reach the title and the button, setSize(400, 210) gives the
 * button a 280 by 52 layout, and one button click reaches the listener once.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NetPromptViewTest {

    @Test
    public void showsTheTextSizesTheButtonAndPassesItsClickOn() {
        NetPromptView view = new NetPromptView(RuntimeEnvironment.getApplication());
        final int[] clicks = new int[1];
        view.setText("当前为移动网络", "继续播放");
        view.setSize(400, 210);
        view.setConfirmViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });

        TextView title = (TextView) view.getChildAt(0);
        // Child 0 is the title; child 1 is a RelativeLayout whose first child is the button.
        Button button = (Button) ((RelativeLayout) view.getChildAt(1)).getChildAt(0);
        assertEquals("当前为移动网络", title.getText().toString());
        assertEquals("继续播放", button.getText().toString());
        assertEquals(280, button.getLayoutParams().width);
        assertEquals(52, button.getLayoutParams().height);
        // performClick calls the listener synchronously, so the count is checked right after.
        button.performClick();
        assertEquals(1, clicks[0]);
    }
}
