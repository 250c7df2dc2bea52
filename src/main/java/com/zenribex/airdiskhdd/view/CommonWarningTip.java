/*
 * Warning bar that inflates a text and a close button into itself and animates its own appearance.
 * show and closeAnim slide it vertically by its height, while alphaShow and closeAlphaAnim fade
 * it. The show methods set the text and make the bar VISIBLE when their animation starts; the
 * close methods set it GONE when theirs ends. Tapping the text calls the tip listener, and tapping
 * close reorders the bar within its parent through moveToBack before calling the close listener.
 */
package com.zenribex.airdiskhdd.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenribex.airdiskhdd.R;

public class CommonWarningTip extends RelativeLayout {


    private TipLayoutClickListener tipLayoutClickListener;

    private TextView tvWarningText;
    private ImageView ivCloseBtn;
    private CloseBtnListener closeBtnListener;


    public CommonWarningTip(Context context, AttributeSet attrs) {
        super(context, attrs);

        // With attachToRoot true, the inflater returns the root it was given. So root is this bar
        // itself, and the close button moves the whole bar, not an inner child.
        View root= LayoutInflater.from(context).inflate(R.layout.common_warning_layout, this, true);

        tvWarningText= (TextView) findViewById(R.id.tv_warning_text);
        ivCloseBtn= (ImageView) findViewById(R.id.iv_close_btn);

        ivCloseBtn.setOnClickListener(view -> {
            moveToBack(root);
            if (closeBtnListener!=null){
                closeBtnListener.onClick();
            }
        });

        tvWarningText.setOnClickListener(view -> {
            if (tipLayoutClickListener!=null){
                tipLayoutClickListener.onClick();
            }
        });
    }



    public void setCloseBtnListener(CloseBtnListener listener){
        this.closeBtnListener=listener;
    }

    public void setTipLayoutClickListenert(TipLayoutClickListener listener){
        this.tipLayoutClickListener=listener;
    }


    /**
     * Slides the bar up by its own height, then hides it. getHeight() is the last laid-out height,
     * so a bar that was never laid out moves zero pixels before going GONE.
     */
    public void closeAnim(){
        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(this, "translationY", 0, -getHeight());
        closeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
        closeAnim.start();
    }

    /**
     * Fades from opaque to transparent and then hides the bar; alpha stays 0 afterwards, which
     * alphaShow undoes by starting at 0.
     */
    public void closeAlphaAnim(){
        ObjectAnimator closeAnim = ObjectAnimator.ofFloat(this, "Alpha", 1, 0);
        closeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setVisibility(GONE);
            }
        });
        closeAnim.start();

    }


    /**
     * Unlike alphaShow, this runs even when the bar is already visible and restarts the slide from
     * one height above.
     */
    public void show(String title){
        // Text and visibility are applied when the slide starts, so a tip that starts GONE is
        // drawn while sliding.
        ObjectAnimator openAnim = ObjectAnimator.ofFloat(this, "translationY", -getHeight(),0);
        openAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                tvWarningText.setText(title);
                setVisibility(VISIBLE);
            }
        });
        openAnim.start();
    }


    public void alphaShow(String title){
        // Skipped when already VISIBLE, so repeated calls while shown change neither the text nor
        // the alpha.
        if (getVisibility() != VISIBLE) {
            ObjectAnimator closeAnim = ObjectAnimator.ofFloat(this, "Alpha", 0, 1);
            closeAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    tvWarningText.setText(title);
                    setVisibility(VISIBLE);
                }
            });


            closeAnim.start();
        }
    }

    public interface CloseBtnListener{
        void onClick();
    }

    public interface TipLayoutClickListener{
        void onClick();
    }


    /**
     * Each bringChildToFront moves a child to the end, shifting the indices read by later
     * getChildAt calls, so the first child is taken each time. For example, children [A,B,V,C]
     * with V at index 2 end as [V,C,A,B].
     */
    public void moveToBack(View view) {
        if (view != null) {
            ViewGroup viewGroup= (ViewGroup) view.getParent();
            if (viewGroup != null) {
                int index = viewGroup.indexOfChild(view);
                for (int i = 0; i < index; i++) {
                    viewGroup.bringChildToFront(viewGroup.getChildAt(0));
                }
            }
        }
    }

}
