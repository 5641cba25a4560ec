package org.valravel.deepmeditation.Onboarding

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class SlidesScreen(
    context: Context,
    startAt: Int,
    private val onSlide: (index: Int) -> Unit,
    private val onDone: () -> Unit
) : LinearLayout(context) {

    private val pager = ViewPager2(context)
    private val segments = mutableListOf<GradientDrawable>()
    private val button = SpaButton(context, "Next")

    /**
     * The colour each segment currently shows, so an animation starts from it.
     */
    private val shown = mutableMapOf<Int, Int>()

    //The last position passed to onSlide, so no position is reported twice in a row.
    private var reported = -1

    var current = startAt
        private set

    private val heroes = mutableListOf<SlideHero>()

    init {
        orientation = VERTICAL

        val progress = LinearLayout(context).apply {
            orientation = HORIZONTAL
            setPadding(dp(24), dp(20), dp(24), 0)
            importantForAccessibility = IMPORTANT_FOR_ACCESSIBILITY_NO
        }

        // One segment per slide, with equal weights; only the last has no end margin.
        for (index in slides.indices) {
            val segment = rounded(Spa.alpha(Spa.ink, 0.18f), dp(2f))
            segments += segment

            progress.addView(View(context).apply { background = segment },
                linear(0, dp(4), 1f, end = if (index < slides.lastIndex) dp(6) else 0))
        }
        addView(progress, linear())

        pager.adapter = SlideAdapter()
        //Keep the neighbouring slides built.
        pager.offscreenPageLimit = 1
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // update() reads current, so it must be set first.
                current = position

                update(animated = true)
                leave()
                report(position)
            }
        })
        //pager gets all leftover weight, pushing the button to the bottom
        addView(pager, linear(MATCH_PARENT, 0, 1f))

        button.setOnClickListener {
            // On the last slide the button finishes instead of paging.
            if (current == slides.lastIndex) onDone() else {
                pager.setCurrentItem(current + 1, true)
            }
        }
        addView(button, linear(MATCH_PARENT, WRAP_CONTENT, start = dp(24), end = dp(24), bottom = dp(16)))

        // This may already fire onPageSelected for startAt. The report below is then dropped as a
        // repeat, and update finds nothing left to animate.
        pager.setCurrentItem(startAt, false)
        update(animated = false)
        report(startAt)
    }

    //Tells onSlide about the shown slide, once per change of position.
    private fun report(position: Int) {
        if (position != reported) {
            reported = position
            onSlide(position)
        }
    }

    //Tells every hero that the shown slide has changed.
    fun leave() {
        heroes.forEach { it.leave() }
    }

    /**
     * Pages back one slide; returns false on the first slide, where there is nothing to page back to.
     */
    fun back(): Boolean {
        if (current == 0) return false

        pager.setCurrentItem(current - 1, true)
        return true
    }

    private fun update(animated: Boolean) {
        button.text = if (current == slides.lastIndex) "Continue" else "Next"
        pager.contentDescription = "Slide ${current + 1} of ${slides.size}"

        //Segments up to the current slide are filled in.
        segments.forEachIndexed { index, segment ->
            val destination = if (index <= current) Spa.ink else Spa.alpha(Spa.ink, 0.18f)
            val from = shown[index] ?: Spa.alpha(Spa.ink, 0.18f)

            // The target is recorded before animating, so the next change starts from it.
            shown[index] = destination

            //When there's nothing to ease from, there's nothing to animate.
            if (!animated || from == destination) {
                segment.setColor(destination)
            } else {
                ValueAnimator.ofArgb(from, destination).apply {
                    duration = 250
                    addUpdateListener { segment.setColor(it.animatedValue as Int) }
                    start()
                }
            }
        }
    }

    private fun slideView(context: Context, data: Slide): View {
        return LinearLayout(context).apply {
            orientation = VERTICAL

            val hero = data.hero(context)

            // Heroes register once, when their page's holder is created.
            if (hero is SlideHero) {
                heroes += hero
            }

            //The hero takes whatever height the copy leaves.
            addView(FrameLayout(context).apply {
                setPadding(dp(20), dp(24), dp(20), 0)
                addView(hero, frame(MATCH_PARENT, MATCH_PARENT))
            }, linear(MATCH_PARENT, 0, 1f))

            val copy = LinearLayout(context).apply {
                orientation = VERTICAL
                setPadding(dp(24), dp(28), dp(24), 0)
                addView(context.label(data.title, 33f, Spa.ink, Face.SERIF))
                //Body copy in the lighter haze colour.
                addView(context.label(data.description, 17f, Spa.haze, lineSpacing = 3f),
                    linear(top = dp(10)))
            }

            //The copy area grows with the font scale, up to 1.3x.
            val scale = resources.configuration.fontScale.coerceAtMost(1.3f)
            // At font scale 1.0 the copy gets dp(200); at 1.3 or above, dp(260).
            addView(copy, linear(MATCH_PARENT, (dp(200) * scale).toInt()))
        }
    }

    private inner class SlideAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = slides.size

        /**
         * The view type equals the position, so each holder is built for one slide and never
         * rebound to another.
         */
        override fun getItemViewType(position: Int) = position

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(
                slideView(parent.context, slides[viewType]).apply {
                    //A ViewPager2 page must be as tall as the pager.
                    layoutParams = RecyclerView.LayoutParams(MATCH_PARENT, MATCH_PARENT)
                }) {}

        /**
         * Empty because each page's content is fixed when its holder is created.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
    }
}
