/*
 * Maps a mood score from -2 to 2 to a title and an emoji drawable. Any other ID gets an empty
 * title and a grey circle drawable, and keeps the given ID.
 */
package org.valravel.deepmeditation.Data;

import org.valravel.deepmeditation.R;

public class MoodsData {

    public static class Mood
    {
        public int ID;
        public String title = "";
        public int drawable;
        /**
         * Package-private, so outside code gets instances only through getMood.
         */
        Mood(final int __id, final String __title, final int __drawable_id)
        {
            ID = __id; title=__title; drawable=__drawable_id;
        }
    }

    public Mood getMood(int ID)
    {
        if(ID==-2)
            return new Mood(ID,"Terrible",R.drawable.emoji_angry);
        else if(ID==-1)
            return new Mood(ID,"Somewhat Bad",R.drawable.emoji_unhappy);
        else if(ID==0)
            return new Mood(ID,"Completely Okay",R.drawable.emoji_neutral);
        else if(ID==1)
            return new Mood(ID,"Pretty Good",R.drawable.emoji_satisfied);
        else if(ID==2)
            return new Mood(ID,"Super Awesome",R.drawable.emoji_veryhappy);
        return new Mood(ID,"",R.drawable.circle_grey30);
    }
}
