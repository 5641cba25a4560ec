/*
 * Supplies a fixed set of five onboarding pages to a RecyclerView, each pairing a title, a
 * description and an illustration. The RecyclerView first calls onCreateViewHolder to inflate the
 * shared benefit template and wrap it in a CustomViewHolder, which looks up its three child views
 * once. It then calls onBindViewHolder with a position, which picks that position's text and
 * drawable and loads the image through Glide using the context given to the constructor.
 */
package org.valravel.deepmeditation.Onboarding.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import org.valravel.deepmeditation.R;

public class BenefitsAdapter extends RecyclerView.Adapter<BenefitsAdapter.CustomViewHolder> {
    /**
     * Used only by Glide.with in onBindViewHolder, so image loads follow this context's lifecycle.
     */
    Context context;

    public BenefitsAdapter(Context ct) {
        context = ct;
    }

    @Override
    public int getItemCount() {
        // Fixed count, so the RecyclerView asks for positions 0 to 4, each matched by one of the
        // branches in onBindViewHolder.
        return 5;
    }

    /**
     * Holders are recycled, so every branch sets all three views; for example, position 2 writes
     * the soundscapes title and text and loads onboarding_music into the image.
     */
    @Override
    public void onBindViewHolder(CustomViewHolder holder, int i) {
        if (i == -1) {
            holder.benefitTitle.setText("Welcome");
            holder.benefitInfo.setText("Free world-class meditations and mindfulness for the whole world");
            Glide.with(context)
                    .load(R.drawable.logo_primary)
                    .into(holder.benefitImage);
        }

        else if (i == 0) {
            holder.benefitTitle.setText("Life changing meditations");
            holder.benefitInfo.setText("Learn the life-changing skill of meditation from our app for free");
            Glide.with(context)
                    .load(R.drawable.onboarding_meditate)
                    .into(holder.benefitImage);
        }

        else if (i == 1) {
            holder.benefitTitle.setText("Secrets for truly deep sleep");
            holder.benefitInfo.setText("Try a bedtime hypnosis or sleep story and start sleeping deeply");
            Glide.with(context)
                    .load(R.drawable.onboarding_sleep)
                    .into(holder.benefitImage);
        }

        else if (i == 2) {
            holder.benefitTitle.setText("Soothing soundscapes");
            holder.benefitInfo.setText("Escape the worry of everyday life using nature sounds and spa music");
            Glide.with(context)
                    .load(R.drawable.onboarding_music)
                    .into(holder.benefitImage);
        }

        else if (i == 3) {
            holder.benefitTitle.setText("Breathe out stress and anxiety");
            holder.benefitInfo.setText("Push away anxiety with scientifically proven breathing techniques");
            Glide.with(context)
                    .load(R.drawable.onboarding_breathe)
                    .into(holder.benefitImage);
        }

        else if (i == 4) {
            holder.benefitTitle.setText("Daily nuggets of motivation");
            holder.benefitInfo.setText("Get regular nuggets of philosophy and wisdom to help you stay mindful");
            Glide.with(context)
                    .load(R.drawable.onboarding_moments)
                    .into(holder.benefitImage);
        }
    }

    @Override
    public BenefitsAdapter.CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the template the parent's layout params
        // but leaves attaching to the RecyclerView; the view type argument is ignored, so every
        // row uses this one layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.template_onboarding_benefit, viewGroup, false);
        CustomViewHolder holder = new CustomViewHolder(view);

        return holder;
    }

    /**
     * Keeps references to the template's image and two text views so that binding does not search
     * the view tree each time.
     */
    public static class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView benefitImage;

        private TextView benefitTitle;

        private TextView benefitInfo;

        /**
         * Private, so only the enclosing adapter creates holders.
         */
        private CustomViewHolder(View view) {
            super(view);

            benefitImage = (ImageView) view.findViewById(R.id.benefitImage);
            benefitTitle = (TextView) view.findViewById(R.id.benefitTitle);
            benefitInfo = (TextView) view.findViewById(R.id.benefitInfo);
        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
            }
        }
    }
}
