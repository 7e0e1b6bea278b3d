/*
 * Animates a tree of weather elements. Each item copies its settings from a WeatherItemData,
 * builds its children by reflection from their type names, and hands drawing to a subclass through
 * setup() and onDraw(). update() advances an item by an elapsed time. It runs a small state
 * machine, either normal movement with timers or a fade-in, fade-out or transition whose
 * animations count down a shared duration, and then recurses into the children. Children report
 * leaving the screen to their parent through onChildExit, which may respawn or fade them, and are
 * detached through removeInner; updateFrom reconciles a live tree with new data by matching type
 * and occurrence.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

import talvator.com.weather.Logger;
import talvator.com.weather.wa.animations.Animation;
import talvator.com.weather.wa.animations.ColorAnimation;
import talvator.com.weather.wa.animations.RectangleAnimation;
import talvator.com.weather.wa.animations.SingleAnimation;
import talvator.com.weather.wa.animations.SizeAnimation;

public abstract class WeatherItem {
    /**
     * When one of these is used as a type name, createItem appends it to PACKAGE_NAME, so it must
     * match a subclass name in this package exactly.
     */
    public static final String ITEM_NAME_SKY = "Sky";
    public static final String ITEM_NAME_SUNSHINE = "SunShine";
    public static final String ITEM_NAME_SUN = "Sun";
    public static final String ITEM_NAME_MOON = "Moon";
    public static final String ITEM_NAME_STAR = "Star";
    public static final String ITEM_NAME_CLOUD = "Cloud";
    public static final String ITEM_NAME_BACK_CLOUD = "BackCloud";
    public static final String ITEM_NAME_NIMBUS = "Nimbus";
    public static final String ITEM_NAME_MOON_NIMBUS = "MoonNimbus";
    public static final String ITEM_NAME_RAIN = "Rain";
    public static final String ITEM_NAME_RAINSTREAM = "RainStream";
    public static final String ITEM_NAME_METEOR = "Meteor";
    public static final String ITEM_NAME_LIGHTNING = "Lightning";
    public static final String ITEM_NAME_FOG = "Fog";
    public static final String ITEM_NAME_SNOW = "Snow";

    private static final String PACKAGE_NAME = "talvator.com.weather.wa.";
    private static final String TAG = "=#=== wa.WeatherItem";

    /**
     * Keys of the animations map. animate() switches on them to decide which property each
     * Animation drives, so each key must be paired with the matching Animation subclass or the
     * cast there throws.
     */
    protected static final String ATC = "color";
    protected static final String ATC2 = "color2";
    protected static final String ATS = "size";
    protected static final String ATR = "rect";
    protected static final String ATA = "alpha";

    // Item states
    private static final int STATE_NORMAL = 0;
    /**
     * Values for state. update() and draw() switch on these; an item in STATE_DISPOSE is neither
     * moved nor drawn itself, though its children are still visited.
     */
    private static final int STATE_FADING_OUT = 1;
    private static final int STATE_FADING_IN = 2;
    private static final int STATE_UPDATE = 3;
    private static final int STATE_DISPOSE = 4;

    // Visibility of the item relative to the screen rectangle
    private static final int INVISIBLE = 1;
    /**
     * These start at 1, so the field default of 0 means "not classified yet", which update() uses
     * to run updateVisibility() lazily.
     */
    private static final int VISIBLE_PARTIALLY = 2;
    private static final int VISIBLE_COMPLETELY = 3;

    // Behaviour flags
    private static final int FLAG_RESPAWN = 0x01;
    /**
     * Bits of flags, tested in onChildExit, move() and removeInner(). WeatherItemData's default of
     * 0x03 enables respawn and fade-in.
     */
    private static final int FLAG_FADE_IN = 0x02;
    private static final int FLAG_FADE_OUT = 0x04;
    private static final int FLAG_KEEP_WHILE_FADING = 0x08;
    private static final int FLAG_EXPIRE = 0x10;

    /**
     * Length of every fade and transition, in the same units as the elapsed values passed to
     * update().
     */
    private static final int ANIMATION_DURATION = 300;


    /**
     * Math.random() lies in [0, 1), so for hi > lo the result lies in [lo, hi). For example,
     * randomInt(2, 5) scales to 0..2.999, truncates to 0..2 and yields 2, 3 or 4.
     */
    public static int randomInt(int lo, int hi) {
        return ((int) (Math.random() * (hi - lo)) + lo);
    }

    /**
     * Same half-open range [lo, hi) as randomInt, without truncation; randomFloat below behaves
     * alike.
     */
    public static double randomDouble(double lo, double hi) {
        return (Math.random() * (hi - lo) + lo);
    }

    public static float randomFloat(float lo, float hi) {
        return ((float) (Math.random() * (hi - lo)) + lo);
    }

    /**
     * Set the first time the item drops out of full view, so the parent's onChildExit runs once
     * per item even though move() can reach the invisible case later.
     */
    private boolean hasLeftView = false;
    /**
     * The same object data.getRect() returns. move() shifts it in place, while an ATR animation
     * assigns whatever rectangle the animation returns.
     */
    protected RectF rect;
    protected RectF screenRect;
    /**
     * Heading in degrees, converted to radians in move().
     */
    protected double angle;
    /**
     * Distance per 1000 units of elapsed time. Zero keeps the item still and skips the visibility
     * tracking in move().
     */
    protected float speed;
    protected int color1;
    protected int color2;
    protected int opacity;
    protected int seed;
    protected String typeName;
    protected int flags;
    protected int priority;
    protected int visibility;
    protected int state;
    /**
     * Timer schedule stepped only in the normal state and dropped to null once empty.
     */
    protected TimerSet timers;
    protected int drawIndex;
    protected Paint paint;
    /**
     * Null for the root. It decides whether updateFrom re-sorts children and whether exits and
     * removals are reported.
     */
    protected WeatherItem parent;

    /**
     * Remaining time of the current animation set. Each fade or transition resets it to
     * ANIMATION_DURATION, and animate() counts it down.
     */
    private int duration;
    /**
     * Cleared by fadeIn() and set again by animate(), so a fading-in item is not drawn before its
     * first animation step.
     */
    private boolean visible = true;

    /**
     * Children ordered by descending priority; null when the item was built without inner data.
     */
    protected ArrayList<WeatherItem> inners;
    private WeatherItemData itemData;
    /**
     * Active animations keyed by ATC, ATC2, ATS, ATR or ATA; null outside fades and transitions.
     */
    private HashMap<String, Animation<?>> animations;

    /**
     * Android's own RectF, distinct from the package RectF held in rect, available to subclasses.
     */
    protected android.graphics.RectF scratchRect = new android.graphics.RectF();
    /**
     * Chooses how fades work: true animates the alpha byte of color1 and color2, and false
     * animates the paint alpha between 0 and 255.
     */
    protected boolean useColor = true;

    /**
     * Settings are copied before children are built, so each child constructor sees its parent's
     * fields already set. setup() runs last, after paint exists, so subclasses can derive drawing
     * state from every field.
     */
    public WeatherItem(WeatherItemData data, WeatherItem parent) {
        itemData = data;
        rect = data.getRect();
        screenRect = data.getScreenRect();
        angle = data.getAngle();
        speed = data.getSpeed();
        color1 = data.getColor1();
        color2 = data.getColor2();
        seed = data.getSeed();
        typeName = data.getTypeName();
        flags = data.getFlags();
        priority = data.getPriority();
        timers = data.getTimers();
        opacity = data.getAlpha();
        drawIndex = data.getDrawIndex();
        this.parent = parent;
        // Without inner data, inners stays null; hasInners() and innerCount() treat that as empty.
        if (data.hasInners()) {
            inners = new ArrayList<WeatherItem>();
            for (int i = 0; i < data.innerCount(); ++i) {
                WeatherItemData innerData = data.getInner(i);
                WeatherItem innerItem = createItem(innerData.getTypeName(), innerData, this);
                // Types that cannot be instantiated are skipped, and createItem has already logged
                // why.
                if (innerItem == null) continue;
                this.addInner(innerItem);
            }
        }
        state = STATE_NORMAL;
        paint = new Paint();
        paint.setAntiAlias(true);
        if (data.getDither()) {
            paint.setDither(true);
        }
        setup();
    }

    /**
     * Instantiates the subclass named PACKAGE_NAME + typeName through its public (WeatherItemData,
     * WeatherItem) constructor. A missing class or constructor, a throwing constructor or a failed
     * cast is logged and yields null, as does a class without a class loader, so callers must skip
     * null.
     */
    static WeatherItem createItem(String typeName, WeatherItemData data, WeatherItem owner) {
        try {
            Class<?> clazz = Class.forName(PACKAGE_NAME + typeName);
            ClassLoader loader = clazz.getClassLoader();
            if (loader != null) {
                Class<?> itemclass = loader.loadClass(PACKAGE_NAME + typeName);
                Constructor<?> ctor = itemclass.getConstructor(WeatherItemData.class, WeatherItem.class);
                Object obj = ctor.newInstance(data, owner);
                return (WeatherItem) obj;
            }
        }
        catch (Exception ex) {
            Logger.dwa(TAG, "cwibn (" + typeName + ") Error(" + ex.getClass().getName() + "): " + ex.getMessage());
        }
        return null;
    }

    /**
     * Creates a replacement for a child that left the view. The child's class must declare a
     * public static createItemData(WeatherItemData, int, boolean), which receives this parent's
     * data, the departed child's seed and true. The new child joins inners by priority and fades
     * in when the departed one carried FLAG_FADE_IN; any reflection failure is logged and nothing
     * is added.
     */
    private void spawnChild(WeatherItem realized) {
        try {
            Class<?> clazz = Class.forName(PACKAGE_NAME + realized.typeName);
            ClassLoader loader = clazz.getClassLoader();
            if (loader == null) return;
            Class<?> itemclass = loader.loadClass(PACKAGE_NAME + realized.typeName);
            Method method = itemclass.getMethod("createItemData", WeatherItemData.class, int.class, boolean.class);
            WeatherItemData childData = (WeatherItemData) method.invoke(null, this.itemData, realized.seed, true);
            WeatherItem child = createItem(realized.typeName, childData, this);
            if (child == null) return;
            this.addInner(child);
            if ((realized.flags & FLAG_FADE_IN) != 0) {
                child.fadeIn();
            }
        }
        catch (Exception ex) {
            Logger.dwa(TAG, "rcwi Error(" + ex.getClass().getName() + "): " + ex.getMessage());
        }
    }

    /**
     * Called from the constructor and again after any colour, size or rectangle animation step, so
     * subclasses rebuild whatever they derive from those fields here.
     */
    protected abstract void setup();

    /**
     * Draws only this item; draw() handles the visibility check and the children.
     */
    protected abstract void onDraw(Canvas canvas);

    public RectF getRect() {
        return rect;
    }

    /**
     * Detaches the item and marks it disposed and hidden. removeInner calls it after taking the
     * item out of its parent's list.
     */
    public void dispose() {
        parent = null;
        itemData = null;
        if (inners != null) {
            inners.clear();
        }
        state = STATE_DISPOSE;
        visible = false;
        timers = null;
    }

    /**
     * Classifies rect against screenRect: containment wins over intersection, and neither of them
     * means INVISIBLE.
     */
    private void updateVisibility() {
        boolean completetly = screenRect.contains(rect);
        boolean partially = screenRect.intersects(rect);
        if (completetly) {
            visibility = VISIBLE_COMPLETELY;
        } else if (partially) {
            visibility = VISIBLE_PARTIALLY;
        } else {
            visibility = INVISIBLE;
        }
    }

    public boolean hasInners() {
        return (inners != null) && !inners.isEmpty();
    }

    public int innerCount() {
        return (hasInners() ? inners.size() : 0);
    }

    public WeatherItem getInner(int index) {
        return inners.get(index);
    }

    /**
     * Orders inners by descending priority in place. For each slot i, any later item of higher
     * priority is swapped into it: [1, 3, 2] becomes [3, 1, 2] at i = 0 and [3, 2, 1] at i = 1.
     * Removing at i and reinserting at i leaves index j pointing at the candidate again, so the
     * second remove and insert complete the swap.
     */
    private void sortInnersByPriority() {
        if ((inners == null) || inners.isEmpty()) return;
        for (int i = 0; i < inners.size() - 1; ++i) {
            WeatherItem placed = inners.get(i);
            for (int j = i + 1; j < inners.size(); ++j) {
                WeatherItem candidate = inners.get(j);
                if (candidate.priority > placed.priority) {
                    inners.remove(i);
                    inners.add(i, candidate);
                    inners.remove(j);
                    inners.add(j, placed);
                    placed = candidate;
                }
            }
        }
    }

    /**
     * Keeps inners in descending priority. A new item goes in front of the first entry with lower
     * priority, after any equals, so adding 3 to [5, 3, 0] gives [5, 3, 3, 0]. Priority 0, or an
     * empty list, simply appends, and the list must already exist.
     */
    public final void addInner(WeatherItem inner) {
        if ((inner.priority == 0) || inners.isEmpty()) {
            inners.add(inner);
        } else {
            boolean placed = false;
            for (int i = 0; i < inners.size(); ++i) {
                WeatherItem o = inners.get(i);
                if (o.priority < inner.priority) {
                    inners.add(i, inner);
                    placed = true;
                    break;
                }
            }
            if (!placed) {
                inners.add(inner);
            }
        }
    }

    /**
     * Advances this item by elapsed time and then every child. Children run from the last index
     * down, so a child removing itself through removeInner does not shift the ones still to visit.
     */
    public final void update(int elapsed) {
        // First classification, taken in the normal state while visibility still holds its field
        // default of 0.
        if ((visibility == 0) && (state == STATE_NORMAL)) {
            updateVisibility();
        }
        switch (state) {
            case STATE_FADING_IN:
                // animate() reports completion once duration reaches zero, and that final step is
                // still applied before the state switches.
                if (animate(elapsed)) {
                    animations = null;
                    state = STATE_NORMAL;
                }
                break;
            case STATE_NORMAL:
                move(elapsed);
                if ((timers != null)) {
                    // An exhausted timer set is dropped. A step() result of -1 is treated as no
                    // timer firing.
                    if (timers.isEmpty()) {
                        timers = null;
                    } else {
                        int timerId = timers.step(elapsed);
                        if (timerId != -1) {
                            onTimerStep(timerId);
                        }
                    }
                }
                break;
            case STATE_FADING_OUT:
                // After the fade the item asks its parent to remove it. Because state is already
                // STATE_DISPOSE, the keep-while-fading check in removeInner no longer holds it
                // back.
                if (animate(elapsed)) {
                    state = STATE_DISPOSE;
                    animations = null;
                    if (parent != null) {
                        parent.removeInner(this);
                    }
                }
                break;
            case STATE_UPDATE:
                if (animate(elapsed)) {
                    // The transition may have moved or resized rect, so visibility is
                    // reclassified.
                    updateVisibility();
                    state = STATE_NORMAL;
                    animations = null;
                }
                break;
        }
        if (hasInners()) {
            for (int i = innerCount() - 1; i >= 0; --i) {
                WeatherItem inner = getInner(i);
                if (inner == null) continue;
                inner.update(elapsed);
            }
        }
    }

    /**
     * Starts a fade-out of this item and, recursively, of every child. Each runs its own
     * ANIMATION_DURATION countdown and removes itself when done.
     */
    public final void fadeOut() {
        animations = createFadeOutAnimations(ANIMATION_DURATION);
        state = STATE_FADING_OUT;
        duration = ANIMATION_DURATION;
        if (hasInners()) {
            for (int i = innerCount() - 1; i >= 0; --i) {
                WeatherItem inner = getInner(i);
                if (inner == null) continue;
                inner.fadeOut();
            }
        }
    }


    /**
     * Starts a fade-in of this item and all its children. Because visible stays false until the
     * first animate() call, no frame is drawn with the full colours before the fade begins.
     */
    public final void fadeIn() {
        animations = createFadeInAnimations(ANIMATION_DURATION);
        state = STATE_FADING_IN;
        duration = ANIMATION_DURATION;
        visible = false;
        if (hasInners()) {
            for (int i = innerCount() - 1; i >= 0; --i) {
                WeatherItem inner = getInner(i);
                if (inner == null) continue;
                inner.fadeIn();
            }
        }
    }

    /**
     * Moves rect along angle by speed, updates visibility and reports exits to the parent. With
     * speed 50, elapsed 20 and angle 0 the item shifts 1.0 along x; at angle 90 the cosine is near
     * zero and the shift goes to y.
     */
    protected void move(int elapsed) {
        float distance;
        if (speed == 0) return;
        distance = (float) (speed / 1000 * elapsed);
        float dx = (float) Math.cos(angle * Math.PI / 180) * distance;
        float dy = (float) Math.sin(angle * Math.PI / 180) * distance;
        rect.x += dx;
        rect.y += dy;

        RectF area = getRect();

        boolean ctr = screenRect.contains(area);
        boolean ptl = screenRect.intersects(area);

        // A fully visible item that stops being contained fires onChildExit. A partially visible
        // item with no overlap left is marked disposed and removed from the parent.
        switch (visibility) {
            case VISIBLE_COMPLETELY:
                if (!ctr) {
                    visibility = VISIBLE_PARTIALLY;
                    hasLeftView = true;
                    if (parent != null) {
                        parent.onChildExit(this);
                    }
                }
                break;
            case VISIBLE_PARTIALLY:
                if (ctr) {
                    visibility = VISIBLE_COMPLETELY;
                } else if (!ptl) {
                    visibility = INVISIBLE;
                    state = STATE_DISPOSE;
                    // An item that never was fully visible reports its exit only now.
                    // FLAG_FADE_OUT is cleared first so onChildExit does not start a fade on an
                    // item already outside the screen.
                    if (!hasLeftView) {
                        hasLeftView = true;
                        flags &= ~(FLAG_FADE_OUT);
                        if (parent != null) {
                            parent.onChildExit(this);
                        }
                    }
                    if (parent != null) {
                        parent.removeInner(this);
                    }
                }
                break;
            case INVISIBLE:
                // Intersection is tested first, so an item entering the screen passes through
                // VISIBLE_PARTIALLY before a later move can mark it complete.
                if (ptl) {
                    visibility = VISIBLE_PARTIALLY;
                } else if (ctr) {
                    visibility = VISIBLE_COMPLETELY;
                }
                break;
        }

    }

    /**
     * Steps every active animation by elapsed and writes its value into the matching property,
     * then reruns setup() if a colour, size or rectangle changed; an alpha change only touches
     * paint. It returns true once the shared duration has run out, or at once when there are no
     * animations. Example: with duration 300 and 16 per frame, the 19th call leaves -4 and reports
     * completion.
     */
    public final boolean animate(int elapsed) {
        visible = true;
        if ((animations == null) || animations.isEmpty()) return true;
        boolean finished;
        boolean recreate = false;
        duration -= elapsed;
        finished = (duration <= 0);
        for (String key : animations.keySet()) {
            Animation<?> a = animations.get(key);
            if (a == null) continue;
            switch (key) {
                case ATC:
                    ColorAnimation colorAnimation = (ColorAnimation) a;
                    color1 = colorAnimation.doAnimate(elapsed);
                    recreate = true;
                    break;
                case ATC2:
                    ColorAnimation colorAnimation2 = (ColorAnimation) a;
                    color2 = colorAnimation2.doAnimate(elapsed);
                    recreate = true;
                    break;
                case ATS:
                    SizeAnimation sizeAnimation = (SizeAnimation) a;
                    rect.setSize(sizeAnimation.doAnimate(elapsed));
                    recreate = true;
                    break;
                case ATR:
                    RectangleAnimation rectAnimation = (RectangleAnimation) a;
                    rect = rectAnimation.doAnimate(elapsed);
                    recreate = true;
                    break;
                case ATA:
                    SingleAnimation alphaAnimation = (SingleAnimation) a;
                    int alpha = alphaAnimation.doAnimate(elapsed);
                    paint.setAlpha(alpha);
                    break;
            }
        }
        if (recreate) {
            setup();
        }
        return finished;
    }

    /**
     * Skips hidden items, draws this item in any live state, then draws the children in list
     * order. With inners sorted by descending priority, lower-priority children are painted over
     * higher ones.
     */
    public final void draw(Canvas canvas) {
        if (!visible) return;
        switch (state) {
            case STATE_NORMAL:
            case STATE_FADING_IN:
            case STATE_FADING_OUT:
            case STATE_UPDATE:
                onDraw(canvas);
                break;
        }
        if (hasInners()) {
            for (int i = 0; i < innerCount(); ++i) {
                WeatherItem inner = getInner(i);
                if (inner == null) continue;
                inner.draw(canvas);
            }
        }
    }

    /**
     * Retargets a live item to new data. Transition animations are built first because they
     * compare the current colours and rect with the new ones; those properties then arrive through
     * animate() rather than by assignment, while the rest are copied at once.
     */
    public final void updateFrom(WeatherItemData data) {
        animations = createTransitionAnimations(ANIMATION_DURATION, data);
        state = STATE_UPDATE;
        duration = ANIMATION_DURATION;
        seed = data.getSeed();
        angle = data.getAngle();
        speed = data.getSpeed();
        flags = data.getFlags();
        priority = data.getPriority();
        timers = data.getTimers();
        this.itemData = data;
        opacity = data.getAlpha();
        // Children are reconciled in three cases: if data has none, all fade out; if the item has
        // none, all new ones fade in; otherwise they are matched by type and occurrence.
        if (!data.hasInners() && hasInners()) {
            for (int i = innerCount() - 1; i >= 0; --i) {
                WeatherItem inner = getInner(i);
                if (inner == null) continue;
                inner.fadeOut();
            }
        } else if (data.hasInners() && !hasInners()) {
            inners = new ArrayList<WeatherItem>();
            for (int i = 0; i < data.innerCount(); ++i) {
                WeatherItemData innerData = data.getInner(i);
                WeatherItem inner = createItem(innerData.getTypeName(), innerData, this);
                if (inner == null) continue;
                this.addInner(inner);
                inner.fadeIn();
            }
        } else if (data.hasInners() && hasInners()) {
            // Counts existing children per type while pairing the k-th existing child of a type
            // with the k-th inner of that type in data. Unpaired children fade out.
            TreeMap<String, Integer> typeCounters0 = new TreeMap<>();
            for (int i = 0; i < inners.size(); ++i) {
                WeatherItem inner = inners.get(i);
                if (!typeCounters0.containsKey(inner.typeName)) {
                    typeCounters0.put(inner.typeName, 0);
                }
                int counter = typeCounters0.get(inner.typeName);
                WeatherItemData innerData2 = data.getInnerOfType(inner.typeName, counter);
                typeCounters0.put(inner.typeName, ++counter);
                if (innerData2 == null) {
                    inner.fadeOut();
                } else {
                    inner.updateFrom(innerData2);
                }
            }
            // Consumes those counts so only data inners beyond the existing ones of their type are
            // created. Example: existing [Cloud, Cloud, Rain] against data [Cloud, Rain, Rain]
            // updates the first Cloud and the Rain and fades the second Cloud. That leaves counts
            // of Cloud 2 and Rain 1, and the second pass creates one new Rain.
            for (int i = 0; i < data.innerCount(); ++i) {
                WeatherItemData innerData2 = data.getInner(i);
                int counter2;
                if (typeCounters0.containsKey(innerData2.getTypeName()) && ((counter2 = typeCounters0.get(innerData2.getTypeName())) > 0)) {
                    typeCounters0.put(innerData2.getTypeName(), --counter2);
                } else {
                    WeatherItem inner2 = createItem(innerData2.getTypeName(), innerData2, this);
                    if (inner2 == null) continue;
                    this.addInner(inner2);
                    inner2.fadeIn();
                }
            }
        }
        // Only the root re-sorts, and only its direct children, whose priorities updateFrom may
        // have changed.
        if (parent == null) {
            sortInnersByPriority();
        }
    }

    /**
     * Fades both colours to the same RGB with alpha 0, or fades the paint alpha from 255 to 0 when
     * useColor is false.
     */
    protected HashMap<String, Animation<?>> createFadeOutAnimations(int updateTimespan) {

        HashMap<String, Animation<?>> animations = new HashMap<>();
        if (useColor) {
            animations.put(ATC, new ColorAnimation(color1,
                    Color.argb(0, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    updateTimespan));

            animations.put(ATC2, new ColorAnimation(color2,
                    Color.argb(0, Color.red(color2), Color.green(color2), Color.blue(color2)),
                    updateTimespan));
        } else {
            animations.put(ATA, new SingleAnimation(255, 0, updateTimespan));
        }
        return animations;
    }

    /**
     * Mirror of the fade-out: it starts from the colours with alpha 0 and ends at their current
     * values.
     */
    protected HashMap<String, Animation<?>> createFadeInAnimations(int updateTimespan) {

        HashMap<String, Animation<?>> animations = new HashMap<>();
        if (useColor) {
            animations.put(ATC, new ColorAnimation(
                    Color.argb(0, Color.red(color1), Color.green(color1), Color.blue(color1)),
                    color1,
                    updateTimespan));

            animations.put(ATC2, new ColorAnimation(
                    Color.argb(0, Color.red(color2), Color.green(color2), Color.blue(color2)),
                    color2,
                    updateTimespan));
        } else {
            animations.put(ATA, new SingleAnimation(0, 255, updateTimespan));
        }
        return animations;
    }

    /**
     * Adds an animation only for a property that differs from data, and a null rect gets no
     * rectangle animation. An empty map makes the next animate() finish at once.
     */
    protected HashMap<String, Animation<?>> createTransitionAnimations(int updateTimespan, WeatherItemData data) {
        HashMap<String, Animation<?>> animations = new HashMap<>();
        if (color1 != data.getColor1()) {
            animations.put(ATC, new ColorAnimation(color1, data.getColor1(), updateTimespan));
        }
        if (color2 != data.getColor2()) {
            animations.put(ATC2, new ColorAnimation(color2, data.getColor2(), updateTimespan));
        }
        if ((rect != null) && !rect.isEquals(data.getRect())) {
            animations.put(ATR, new RectangleAnimation(rect, data.getRect(), updateTimespan));
        }
        return animations;
    }

    /**
     * Hook for subclasses, called with the id that timers.step() returned in the normal state.
     */
    protected void onTimerStep(int timerId) {
    }

    /**
     * Called on the parent when a child leaves the view. The flags act independently, so one exit
     * can spawn a replacement, fade the child and fire onExpired together.
     */
    protected void onChildExit(WeatherItem realized) {
        if ((realized.flags & FLAG_RESPAWN) != 0) {
            spawnChild(realized);
        }
        if ((realized.flags & FLAG_FADE_OUT) != 0) {
            realized.fadeOut();
        }
        if ((realized.flags & FLAG_EXPIRE) != 0) {
            realized.onExpired();
        }
    }

    /**
     * Hook for subclasses, run for an exiting child flagged FLAG_EXPIRE.
     */
    protected void onExpired() {
    }

    /**
     * Removes and disposes a child. When the call is skipped for a keep-while-fading child, the
     * call that follows its finished fade finds state STATE_DISPOSE and removes it then.
     */
    private void removeInner(WeatherItem inner) {
        // Items flagged to stay while fading out are kept until the fade-out finishes
        if ((inner.flags & FLAG_KEEP_WHILE_FADING) != 0 && inner.state == STATE_FADING_OUT) return;
        if (inners == null) return;
        inners.remove(inner);
        inner.dispose();
    }
}
