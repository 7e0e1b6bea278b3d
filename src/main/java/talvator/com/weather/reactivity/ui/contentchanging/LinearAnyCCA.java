/*
 * Animates two views as configured by a bit mask: the low bits choose how the disappearing view
 * leaves (slide left, slide right or fade), the next bits how the appearing view enters, and
 * FLAG_SEPARATELY whether the two run one after the other. actionBefore records both views, takes
 * the width from the disappearing view or else the appearing one, and places them at their start
 * states. action then treats percent as progress from 0 to 1, setting translation and alpha at
 * each step.
 */
package talvator.com.weather.reactivity.ui.contentchanging;

import android.view.View;

import talvator.com.weather.reactivity.MhzSafeAction;

public class LinearAnyCCA extends ContentChangeAnimation {
    /**
     * A sum or bitwise OR of the FLAG_ constants below.
     */
    private final int flags;

    public static final int FLAG_DIS_RTL = 0b000001; // Диспозиция справа, используем DIS_RTL для анимации к данной диспозиции
    public static final int FLAG_DIS_LTR = 0b000010; // Диспозиция слева, используем DIS_LTR для анимации к данной диспозиции
    public static final int FLAG_DIS_FAD = 0b000100; // Диспозиция проявляется

    /**
     * Pairs each disappearing flag with the appearing flag four bits higher: 1 + (1 << 4) = 17 =
     * FLAG_DIS_RTL | FLAG_APP_RTL, and 2 + 32 = 34 for LTR.
     */
    public static final int FLAG_BOTH_RTL = FLAG_DIS_RTL + (FLAG_DIS_RTL << 4);
    public static final int FLAG_BOTH_LTR = FLAG_DIS_LTR + (FLAG_DIS_LTR << 4);
    /**
     * 4 + (4 << 4) = 68, which is FLAG_DIS_FAD | FLAG_APP_FAD, because FLAG_APP_FAD is 0b1000000 =
     * 64.
     */
    public static final int FLAG_BOTH_FAD = FLAG_DIS_FAD + (FLAG_DIS_FAD << 4);

    public static final int FLAG_APP_RTL = 0b010000; // Appearing справа, используем APP_RTL для анимации к данной диспозиции
    public static final int FLAG_APP_LTR = 0b100000; // Appearing слева, используем APP_LTR для анимации к данной диспозиции
    public static final int FLAG_APP_FAD = 0b1000000; // Appearing проявляется

    /**
     * 256 lies above every direction and fade bit, so it never overlaps them.
     */
    public static final int FLAG_SEPARATELY = 0b100000000; // Анимировать disappearing и appearing по очереди (а не вместе)

    private final MhzSafeAction actionInit;
    /**
     * actionInit may be null; it runs once from actionInit().
     */
    public LinearAnyCCA(int duration, int delay, int flags, MhzSafeAction actionInit){
        super(duration, delay, null);
        this.actionInit = actionInit;
        this.flags = flags;

    }

    @Override
    public void actionInit() {
        if (actionInit != null) actionInit.action();
    }

    @Override
    public void actionBefore(View viewDisappearing, View viewAppearing ) {
        disappearingView = viewDisappearing;
        appearingView = viewAppearing;

        // At least one of the two views must be non-null, or this dereference fails.
        width = (disappearingView != null ? disappearingView : appearingView).getWidth();

        if (disappearingView !=null) {
            if (  (flags & FLAG_DIS_FAD) == FLAG_DIS_FAD) {
                disappearingView.setAlpha(1.0f);
            }
            // The disappearing view always starts at offset 0; its alpha is reset only when it
            // will fade.
            disappearingView.setTranslationX(0);
        }
        if (appearingView != null) {
            if ((flags & FLAG_APP_FAD) == FLAG_APP_FAD) {
                appearingView.setAlpha(0.0f);
            } else {
                appearingView.setAlpha(1.0f);
            }
            // If both RTL and LTR are set, RTL wins. An RTL entry starts at +width (off to the
            // right) and slides in to 0.
            if ((flags & FLAG_APP_RTL) == FLAG_APP_RTL) {
                appearingView.setTranslationX(width);
            } else if ((flags & FLAG_APP_LTR) == FLAG_APP_LTR){
                appearingView.setTranslationX(-width);
            } else {
                appearingView.setTranslationX(0);
            }
        }
    }

    @Override
    public void action(float percent) {
        if (disappearingView != null) {
            // In separate mode the first half of progress belongs to the disappearing view: p =
            // percent * 2, so percent 0.25 gives p 0.5, an RTL offset of -0.5 * width and, if
            // fading, alpha 0.5. After the midpoint it is pinned at its end state.
            if ((flags & FLAG_SEPARATELY) ==  FLAG_SEPARATELY) {
                if (percent <= 0.5f) {
                    final float p  = percent * 2.0f;
                    if ((flags & FLAG_DIS_FAD) == FLAG_DIS_FAD) {
                        final float alpha = 1 - p;
                        disappearingView.setAlpha(alpha);

                    }
                    if ( (flags & FLAG_DIS_RTL) == FLAG_DIS_RTL) { // slide To RTL
                        disappearingView.setTranslationX(-p * width);
                    }
                    else if ( (flags & FLAG_DIS_LTR) == FLAG_DIS_LTR) { //slide To LTR
                        disappearingView.setTranslationX(p * width);
                    }
                } else {
                    if ((flags & FLAG_DIS_FAD) == FLAG_DIS_FAD) {
                        disappearingView.setAlpha(0.0f);
                    }
                    if ((flags & FLAG_DIS_RTL) == FLAG_DIS_RTL) {
                        disappearingView.setTranslationX(-width);
                    } else if ((flags & FLAG_DIS_LTR) == FLAG_DIS_LTR) {
                        disappearingView.setTranslationX(width);
                    }
                }
            } else {
                if ((flags & FLAG_DIS_FAD) == FLAG_DIS_FAD) { //fading
                    final float alpha = 1 - percent;
                    disappearingView.setAlpha(alpha);

                }
                // In together mode the view moves the whole way over the full progress: RTL ends
                // at -width (to the left) and LTR at +width.
                if ((flags & FLAG_DIS_RTL) == FLAG_DIS_RTL) { // slide To RTL
                    disappearingView.setTranslationX(-percent * width);
                } else if ((flags & FLAG_DIS_LTR) == FLAG_DIS_LTR) { //slide To LTR
                    disappearingView.setTranslationX(percent * width);
                }
            }
        }

        if (appearingView != null) {
            // In separate mode the appearing view waits until the midpoint; before it, the view
            // stays as actionBefore left it (transparent if fading, off-screen if sliding). p =
            // (percent - 0.5) * 2, so percent 0.75 gives p 0.5 and an RTL offset of 0.5 * width.
            if ((flags & FLAG_SEPARATELY) == FLAG_SEPARATELY) {
                if (percent >= 0.5f) {
                    final float p = (percent - 0.5f) * 2.0f;
                    if ((flags & FLAG_APP_FAD) == FLAG_APP_FAD) {
                        final float alpha = p;
                        appearingView.setAlpha(alpha);
                    }
                    if ((flags & FLAG_APP_RTL) == FLAG_APP_RTL) { // slide To RTL
                        appearingView.setTranslationX((1.0f - p) * width);
                    } else if ((flags & FLAG_APP_LTR) == FLAG_APP_LTR) { //slide To LTR
                        appearingView.setTranslationX((p - 1.0f) * width);
                    }
                }
            } else {
                if ((flags & FLAG_APP_FAD) == FLAG_APP_FAD) { //fading
                    final float alpha = percent;
                    appearingView.setAlpha(alpha);
                }
                // In together mode, percent 0.3 with RTL gives an offset of 0.7 * width, reaching
                // 0 at percent 1.
                if ((flags & FLAG_APP_RTL) == FLAG_APP_RTL) { // slide To RTL
                    appearingView.setTranslationX((1.0f - percent) * width);
                } else if ((flags & FLAG_APP_LTR) == FLAG_APP_LTR) { //slide To LTR
                    appearingView.setTranslationX((percent - 1.0f) * width);
                }
            }
        }

    }
}
