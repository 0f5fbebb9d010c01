/*
 * A dialog version of the color grid: it shows Colors.ARRAY as a five-column swatch grid inside a
 * circular reveal frame and passes the tapped color to the listener given to the constructor. All
 * setup happens in the constructor: the content view, a transparent window background, the adapter
 * and the expand animation. Unlike PickColorActivity, a tap reports the color first and then
 * collapses the circle; the dialog is dismissed only when the collapse completes.
 */
package com.github.lanmetor.justdoit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.lanmetor.justdoit.common.config.AnimationConfig;
import com.github.lanmetor.justdoit.common.config.Colors;
import com.github.lanmetor.justdoit.widget.CircleAnimationFrame;

public class SelectThemeColorDialog extends Dialog {

    private RecyclerView recyclerView;

    public SelectThemeColorDialog(Context context, final OnColorSelectListener onColorSelectListener) {
        super(context);

        // Touches outside the window do not close the dialog; a swatch tap closes it after the
        // collapse.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_pick_theme);
        final CircleAnimationFrame circleAnimationFrame = (CircleAnimationFrame) findViewById(R.id.circle_animation_frame);

        // Color 0 is fully transparent, so the dialog's default window background does not show
        // around the circle.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 5));
        recyclerView.setAdapter(
                new RecyclerView.Adapter<Holder>() {
                    @Override
                    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
                        return new Holder(LayoutInflater.from(getContext()).inflate(R.layout.theme_color_item, parent, false));
                    }

                    @Override
                    public void onBindViewHolder(Holder holder, final int position) {
                        // position indexes Colors.ARRAY and stays in bounds because getItemCount
                        // returns that array's length.
                        holder.cardView.setCardBackgroundColor(Colors.ARRAY[position]);
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The color is reported at tap time, before the collapse starts;
                                // dismiss waits for the collapse to complete.
                                onColorSelectListener.onSelect(Colors.ARRAY[position]);
                                circleAnimationFrame.collapse(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM, true, new CircleAnimationFrame.CompleteListener() {
                                    @Override
                                    public void onComplete() {
                                        dismiss();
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

        // The reveal starts as soon as the dialog is constructed, before show is called.
        circleAnimationFrame.expand(CircleAnimationFrame.Gravity.Center, AnimationConfig.MEDIUM);


    }


    /**
     * Holds the CardView that shows the swatch color; it is looked up once per inflated cell.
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
