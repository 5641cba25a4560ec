/*
 * Static catalog of journal categories. The constructor fills title, icon and the list of journal
 * items for a category UID through a switch. The static helpers search only allCategoryUIDs. That
 * array holds four of the eight UIDs the switch knows. Categories outside it can be built, but are
 * never picked at random, validated or found by title.
 */
package org.valravel.deepmeditation.Data;

import java.util.ArrayList;
import java.util.Random;

import org.valravel.deepmeditation.R;

public class JournalCategoriesData {
    /**
     * Public and not final, so callers can replace its entries. getRandomCategoryUID needs it
     * non-empty, because Random.nextInt(0) throws IllegalArgumentException.
     */
    public static String[] allCategoryUIDs = 
    {
        "journal_category_basics",
        "journal_category_work",
        "journal_category_relationships",
        "journal_category_friendsfamily"
    };
    public String uid = "";
    public String title = "";
    public int icon = 0;
    public String image = "";

    /**
     * A typed reference to one piece of content; the constructor only creates items typed journal.
     */
    public static class JournalPackItem {
        public String type;
        public String UID;
        public JournalPackItem(String _type, String _UID) {
            type = _type;
            UID = _UID;
        }
    }

    public ArrayList<JournalPackItem> contents = new ArrayList<>();
    /**
     * Leaves every field at its default: empty uid and title, icon 0 and no contents.
     */
    public JournalCategoriesData(){;}
    /**
     * An unknown UID reaches default. It keeps the given uid but has an empty title, icon 0 and no
     * contents.
     */
    public JournalCategoriesData(final String category_UID)
    {
        uid = category_UID;
        switch(category_UID)
        {
            case "journal_category_stressanxiety":
                title = "Stress & Anxiety";
                icon = R.drawable.stress_icon;
                contents.add( new JournalPackItem("journal","journal_feeling_anxious") );
                break;
            case "journal_category_work":
                title = "Work";
                icon = R.drawable.work_icon;
                contents.add( new JournalPackItem("journal","journal_dont_burnout") );
                contents.add( new JournalPackItem("journal","journal_resolve_conflict") );
                contents.add( new JournalPackItem("journal","journal_visualise") );
                contents.add( new JournalPackItem("journal","journal_work_anger") );
                break;
            case "journal_category_livewell":
                title = "Live Well";
                icon = R.drawable.livewell_icon;
                contents.add( new JournalPackItem("journal","journal_celebrate_small_wins") );
                break;
            case "journal_category_sleep":
                title = "Sleep & Waking Up";
                icon =  R.drawable.sleep_icon;
                contents.add( new JournalPackItem("journal","journal_wind_down_your_day") );
                break;
            case "journal_category_friendsfamily":
                title = "Friends & Family";
                icon = R.drawable.family_icon;
                contents.add( new JournalPackItem("journal","journal_family_makes_you_angry") );
                contents.add( new JournalPackItem("journal","journal_if_family_doesnt_get_you") );
                contents.add( new JournalPackItem("journal","journal_if_friends_make_you_sad") );
                contents.add( new JournalPackItem("journal","journal_setting_boundaries_with_friends") );
                break;
            case "journal_category_confidence":
                title = "Confidence";
                icon = R.drawable.confidence_icon;
                contents.add( new JournalPackItem("journal","journal_feeling_embarrassed") );
                break;
            case "journal_category_basics":
                title = "The Basics";
                icon =  R.drawable.beginner_icon;
                contents.add( new JournalPackItem("journal","journal_self_affirmation") );
                contents.add( new JournalPackItem("journal","journal_make_a_change") );
                contents.add( new JournalPackItem("journal","journal_unsent_letter") );
                contents.add( new JournalPackItem("journal","journal_how_to_reflect") );
                contents.add( new JournalPackItem("journal","journal_feeling_sad") );
                contents.add( new JournalPackItem("journal","journal_feeling_stressed") );
                contents.add( new JournalPackItem("journal","journal_practice_gratitude") );
                break;
            case "journal_category_relationships":
                title = "Relationships";
                icon = R.drawable.relationships_icon;
                contents.add( new JournalPackItem("journal","journal_love_stressing_you") );
                contents.add( new JournalPackItem("journal","journal_not_alone") );
                contents.add( new JournalPackItem("journal","journal_strengthen_relationship") );
                contents.add( new JournalPackItem("journal","journal_love_angry") );
                break;
            default:
                break;
        }
    }

    /**
     * Picks an index from 0 to length minus one, so each listed UID is equally likely; with four
     * entries, each has a one in four chance.
     */
    public static String getRandomCategoryUID()
    {
        int total_cnt = getAllCategoryUIDs().length;
        int random_found = new Random().nextInt(total_cnt);

        return getAllCategoryUIDs()[random_found];
    }

    public static int getAllCategoriesCount()
    {
        return allCategoryUIDs.length;
    }
    public static String[] getAllCategoryUIDs(){return allCategoryUIDs;}
    /**
     * Exact, case-sensitive match against the listed UIDs. A null argument returns false.
     */
    public static boolean isUIDValid(String find)
    {
        for( String x:getAllCategoryUIDs() )
        {
            if(x.equals(find))
                return true;
        }

        return false;
    }
    /**
     * Builds each listed category to compare titles. For example, Work returns
     * journal_category_work. Sleep & Waking Up returns an empty string because its UID is not
     * listed.
     */
    public static String getUIDForTitle(String find)
    {
        for( String x:getAllCategoryUIDs() )
        {
            JournalCategoriesData o1 = new JournalCategoriesData(x);
            if(o1.title.equals(find))
                return o1.uid;
        }
        return "";
    }
}
