/*
 * Shows a five-column grid of color swatches inside a circular reveal frame and reports the tapped
 * color to a listener. A caller gets the launch intent from newIntent, which stores the listener
 * in a static field. onCreate then binds one swatch per entry of Colors.ARRAY and plays the expand
 * animation. A swatch tap or the back key plays the collapse animation and finishes only once it
 * completes; a tap also reports its color just before finishing. finish turns off the window
 * transition, so the circle collapse is the only visible exit.
 */
package com.github.lanmetor.justdoit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.lanmetor.justdoit.common.AppBaseActivity;
import com.github.lanmetor.justdoit.common.config.AnimationConfig;
import com.github.lanmetor.justdoit.common.config.Colors;
import com.github.lanmetor.justdoit.widget.CircleAnimationFrame;
import com.ralnozo.template.base.injection.Id;
import com.ralnozo.template.base.injection.Layout;

@Layout(R.layout.dialog_pick_theme)
public class PickColorActivity extends AppBaseActivity {

    /**
     * Static so that newIntent can pass the listener without putting it in the intent. It is set
     * before the activity starts and read only when a swatch's collapse completes.
     */
    private static OnColorSelectListener onColorSelectListener;

    @Id(R.id.circle_animation_frame)
    private CircleAnimationFrame circleAnimationFrame;

    @Id(R.id.recyclerView)
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Five swatches per row, so a list of 12 colors would give 3 rows, with 2 swatches in the
        // last.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(
                new RecyclerView.Adapter<Holder>() {
                    @Override
                    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return new Holder(LayoutInflater.from(PickColorActivity.this).inflate(R.layout.theme_color_item, parent, false));
                    }

                    @Override
                    public void onBindViewHolder(Holder holder, final int position) {
                        // position indexes Colors.ARRAY directly, which stays in bounds because
                        // getItemCount returns that array's length.
                        holder.cardView.setCardBackgroundColor(Colors.ARRAY[position]);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                // The listener call and finish both wait for the collapse to
                                // complete, so the color is reported only after the circle has
                                // closed.
                                circleAnimationFrame.collapse(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM, true, new CircleAnimationFrame.CompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        onColorSelectListener.onSelect(Colors.ARRAY[position]);
                                        PickColorActivity.this.finish();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public int getItemCount() {
                        return Colors.ARRAY.length;
                    }
                });

        // The expansion starts right after the adapter is set, so the grid opens as the circle
        // grows.
        circleAnimationFrame.expand(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM);
    }

    /**
     * Stores the listener statically and returns a plain explicit intent that the caller must
     * start. A second call before a color is picked replaces the listener that an already open
     * picker will call.
     */
    public static Intent newIntent(Context context, OnColorSelectListener onColorSelectListener) {
        Intent intent = new Intent(context, PickColorActivity.class);
        PickColorActivity.onColorSelectListener = onColorSelectListener;
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back reports no color; it only collapses the circle and then closes.
        circleAnimationFrame.collapse(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM, true, new CircleAnimationFrame.CompleteListener() {
            @Override
            public void onComplete() {
                PickColorActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the system exit transition, leaving the collapse as
        // the only visible animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Holds the CardView whose background shows the swatch color; it is looked up once per
     * inflated cell and reused on every later bind.
     */
    class Holder extends RecyclerView.ViewHolder {

        CardView cardView;

        public Holder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cardView);
        }
    }

    public static interface OnColorSelectListener {
        public void onSelect(int color);
    }
}
