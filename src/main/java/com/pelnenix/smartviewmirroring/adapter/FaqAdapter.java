package com.pelnenix.smartviewmirroring.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnenix.smartviewmirroring.Class.Faq;
import com.pelnenix.smartviewmirroring.R;

public class FaqAdapter extends RecyclerView.Adapter<FaqAdapter.ViewHolder> {

    /**
     * Must not be null, because the item count reads its length.
     */
    private Faq[] data;
    private Context context;


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView question;
        private TextView answer;
        private LinearLayout layoutAnswer;
        private ImageView imageView;


        public ViewHolder(View view) {
            super(view);
            question = view.findViewById(R.id.text_question);
            answer = view.findViewById(R.id.text_answer);
            layoutAnswer = view.findViewById(R.id.layout_answer);
            imageView = view.findViewById(R.id.image_view);
        }
    }

    // Initialize the dataset of the Adapter.
    public FaqAdapter(Faq[] data, Context context) {
        // The array is kept by reference, so its length fixes the item count.
        this.data = data;
        // Used only to resolve the indicator tint colours when an item is tapped.
        this.context = context;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.faq_item, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {


        // The position must lie within data.length, since it indexes the array directly.
        final Faq faq = data[position];
        holder.question.setText(faq.getQuestion());

        holder.answer.setText(faq.getAnswer());
        // A recycled view starts collapsed, whatever the item it showed before.
        holder.layoutAnswer.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.imageView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FaqAdapter.this.context, R.color.md_blue_500)));
        }

        // Tapping an item toggles its answer and recolours the indicator
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than VISIBLE, including INVISIBLE, counts as collapsed, so a tap
                // always expands it.
                if (holder.layoutAnswer.getVisibility()!=View.VISIBLE) {
                    holder.layoutAnswer.setVisibility(View.VISIBLE);

                    // Background tint lists need API 21; older devices still toggle the answer but
                    // keep the indicator colour.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // Grey marks an expanded item; blue marks a collapsed one.
                        holder.imageView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FaqAdapter.this.context, R.color.grey_500)));
                    }
                }else{
                    holder.layoutAnswer.setVisibility(View.GONE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        holder.imageView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(FaqAdapter.this.context, R.color.md_blue_500)));
                    }
                }


            }
        });
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return data.length;
    }
}
