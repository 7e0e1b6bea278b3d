/*
 * Turns a numeric weather code into a tree of WeatherItemData and then wraps that tree in a live
 * item tree for drawing. buildScene hands the code to one private builder. Each builder creates a
 * Sky root for the given area and attaches child data to it through addInner: Sun, Moon,
 * BackCloud, Cloud, Rain, Lightning, Fog, Star or Meteor. A Weather instance is then built from
 * such a root: its constructor stores the root's screen rectangle and creates rootItem, and
 * setLevel, draw and applyData each forward straight to that item. Most builders take their child
 * counts from WeatherItem.randomInt, so two calls with the same code can give trees of different
 * sizes.
 */
package talvator.com.weather.wa;

import android.graphics.Canvas;

/**
 * 天气，管理整体天气对象树
 */
public class Weather {
    /**
     * Screen rectangle read once from the data given to the constructor. It is public, and no
     * shown method updates it afterwards, so applyData leaves it at the constructor's value.
     */
    public RectF bounds;
    /**
     * Root of the live item tree. Every public instance method dereferences it, so it has to stay
     * non-null once the constructor has run.
     */
    public WeatherItem rootItem;

    //按天气分类的场景
    public static WeatherItemData buildScene(RectF area, int code) {
        // The builders return the finished root, so result is always assigned by exactly one
        // branch before the return.
        WeatherItemData result;
        // Codes 0 to 11 reach daytime builders and codes 20 to 31 reach nighttime builders. The
        // root argument a builder passes to Sky.createRootObject is not always the incoming code.
        // For example, case 5 reaches rainDay, which passes 4, and case 4 reaches snowRainDay,
        // which passes 5. Several codes also share one root argument: 7 and 9 both pass 7, 6, 10
        // and 11 all pass 6, and 26, 30 and 31 all pass 16.
        switch (code) {
            case 0:
                result = clearDay(area);
                break;
            case 1:
                result = fewCloudsDay(area);
                break;
            case 2:
                result = scatteredCloudsDay(area);
                break;
            case 3:
                result = cloudyFogDay(area);
                break;
            case 4:
                result = snowRainDay(area);
                break;
            case 5:
                result = rainDay(area);
                break;
            case 6:
                result = thunderDay(area);
                break;
            case 7:
                result = showersDay(area);
                break;
            case 8:
                result = fogDay(area);
                break;
            case 9:
                result = lightRainDay(area);
                break;
            case 10:
                result = thunderSnowDay(area);
                break;
            case 11:
                result = thunderLightDay(area);
                break;
            // Night codes start at 20, which leaves 12 to 19 without a case. Those codes fall
            // through to the default branch.
            case 20:
                result = clearNight(area);
                break;
            case 21:
                result = fewCloudsNight(area);
                break;
            case 22:
                result = scatteredCloudsNight(area);
                break;
            case 23:
                result = cloudyFogNight(area);
                break;
            case 24:
                result = snowRainNight(area);
                break;
            case 25:
                result = rainNight(area);
                break;
            case 26:
                result = thunderNight(area);
                break;
            case 27:
                result = showersNight(area);
                break;
            case 28:
                result = fogNight(area);
                break;
            case 29:
                result = lightRainNight(area);
                break;
            case 30:
                result = thunderSnowNight(area);
                break;
            case 31:
                result = thunderLightNight(area);
                break;
            // Any code without a case ends up here instead of throwing, for example 15, 32 or -1.
            // Such a code still yields a root, just one with no children.
            default:
                result = buildEmptySky(area);
                break;
        }
        return result;
    }

    private static WeatherItemData buildEmptySky(RectF area) {
        // Passes -1 as the root argument, which no case builder uses, and adds no children.
        return Sky.createRootObject(area, -1);
    }

    //晴天 (0)
    private static WeatherItemData clearDay(RectF area) {
        // The simplest scene: a root plus one Sun child with argument 0. It shows the order every
        // builder follows. The root is created first because each child factory takes it as its
        // first argument, and then each child is attached with addInner.
        WeatherItemData group = Sky.createRootObject(area, 0);
        WeatherItemData sun = Sun.createItemData(group, 0, false);
        group.addInner(sun);
        return group;
    }

    //晴间多云 (1)
    private static WeatherItemData fewCloudsDay(RectF area) {
        WeatherItemData group = Sky.createRootObject(area, 1);
        WeatherItemData sun = Sun.createItemData(group, 1, false);
        group.addInner(sun);
        // Two cloud passes follow. The first uses randomInt bounds 2 and 3 with third byte 2, and
        // the second uses bounds 3 and 4 with third byte 3.
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            // The Cloud argument packs four bytes: the pass's count in the top byte, the loop
            // index in the next byte, then a third byte, and the low byte is 0 here. With count 3
            // and i 1 the value is 0x03010200 (50397696). The bytes stay separate only while each
            // field is below 256.
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8, false);
            group.addInner(cloud);
        }
        // count is reassigned before the second loop, so each pass packs its own total into the
        // top byte rather than the first pass's total.
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 , false);
            group.addInner(cloud);
        }
        return group;
    }

    //多云 (2)
    private static WeatherItemData scatteredCloudsDay(RectF area) {
        // Differs from fewCloudsDay in three ways: a BackCloud is added before the Sun, the Sun
        // argument is 2, and every Cloud argument has low byte 1.
        WeatherItemData group = Sky.createRootObject(area, 2);
        group.addInner(BackCloud.createItemData(group, 1, false));
        group.addInner(Sun.createItemData(group, 2, false));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            // Worked value: with count 2 and i 0, this is 2<<24 | 2<<8 | 1 = 0x02000201
            // (33554945).
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 1, false);
            group.addInner(cloud);
        }

        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 1, false);
            group.addInner(cloud);
        }
        return group;
    }

    //阴有雾 (3)
    private static WeatherItemData cloudyFogDay(RectF area) {
        // Has no Sun. It runs three cloud passes with third bytes 1, 2 and 3 and low byte 2, then
        // adds fog.
        WeatherItemData group = Sky.createRootObject(area, 3);
        group.addInner(BackCloud.createItemData(group, 2, false));
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 2, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 2, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(4, 5);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 2, false);
            group.addInner(cloud);
        }
        // Between 10 and 20 Fog children are built, all with identical arguments. Any variation
        // among them has to come from inside Fog.createItemData, not from here.
        count = WeatherItem.randomInt(10, 20);
        for (int i = 0; i < count; i++) {
            WeatherItemData fog = Fog.createItemData(group, 0, false);
            group.addInner(fog);
        }
        return group;
    }

    //雨 (5)
    private static WeatherItemData rainDay(RectF area) {
        // Root argument 4, although the switch reaches this method for code 5. Rain is added right
        // after the BackCloud and before any Cloud, and its last argument is true.
        WeatherItemData group = Sky.createRootObject(area, 4);
        group.addInner(BackCloud.createItemData(group, 2, false));
        group.addInner(Rain.createItemData(group, 4, true));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 3, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 3, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 3, false);
            group.addInner(cloud);
        }

        // A fixed pair of clouds outside the random passes. The shifts are listed in a different
        // order, but OR does not depend on order, so 2 still lands in the top byte and i in the
        // second byte. For i = 1 the value is 0x02010107.
        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 7, false);
            group.addInner(cloud);
        }

        // One more cloud with count byte 1, index byte 0, third byte 2 and low byte 7, giving
        // 0x01000207. This local is declared after the loops, so it does not clash with their
        // loop-scoped cloud variables.
        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 7, false);
        group.addInner(cloud);

        return group;
    }

    //雪雨 (4)
    private static WeatherItemData snowRainDay(RectF area) {
        // Unlike rainDay there is no BackCloud here, so Rain is the first child. The third cloud
        // pass uses bounds 2 and 4 instead of 2 and 3.
        WeatherItemData group = Sky.createRootObject(area, 5);
        group.addInner(Rain.createItemData(group, 5, true));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 4, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 4, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 4, false);
            group.addInner(cloud);
        }

        // The fixed pair and the single cloud after it use low byte 8, while the random passes
        // above use low byte 4.
        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 8, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 8, false);
        group.addInner(cloud);

        return group;
    }

    //雷雨 (6)
    private static WeatherItemData thunderDay(RectF area) {
        // Lightning takes the place of Rain. Every Cloud argument matches snowRainDay's, so the
        // two scenes differ only in the root argument and the first child.
        WeatherItemData group = Sky.createRootObject(area, 6);
        group.addInner(Lightning.createItemData(group, 0, false));
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 4, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 4, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 4, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 8, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 8, false);
        group.addInner(cloud);
        return group;
    }

    //阵雨 (7)
    private static WeatherItemData showersDay(RectF area) {
        // Same structure as rainDay, but with root 7, Rain argument 6, low byte 5 in the random
        // passes and low byte 9 in the fixed clouds.
        WeatherItemData group = Sky.createRootObject(area, 7);
        group.addInner(BackCloud.createItemData(group, 2, false));
        group.addInner(Rain.createItemData(group, 6, true));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 5, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 5, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 5, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 9, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 9, false);
        group.addInner(cloud);
        return group;
    }

    //小雨 (9)
    private static WeatherItemData lightRainDay(RectF area) {
        // Shares root argument 7 with showersDay but passes false as Rain's last argument, where
        // the other rain scenes pass true. The random passes use low byte 6, and the fixed clouds
        // reuse low byte 9 from showersDay.
        WeatherItemData group = Sky.createRootObject(area, 7);
        group.addInner(BackCloud.createItemData(group, 2, false));
        group.addInner(Rain.createItemData(group, 7, false));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 6, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 6, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 6, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 9, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 9, false);
        group.addInner(cloud);
        return group;
    }

    //雾 (8)
    private static WeatherItemData fogDay(RectF area) {
        // A Sun with argument 3 followed only by fog, with no clouds at all.
        WeatherItemData group = Sky.createRootObject(area, 8);
        group.addInner(Sun.createItemData(group, 3, false));

        // Between 20 and 30 identical Fog children, a larger range than cloudyFogDay's 10 to 20.
        int count = WeatherItem.randomInt(20, 30);
        for (int i = 0; i < count; i++) {
            WeatherItemData fog = Fog.createItemData(group, 0, false);
            group.addInner(fog);
        }
        return group;
    }

    //暴雪 (10)
    private static WeatherItemData thunderSnowDay(RectF area) {
        // Built like thunderDay, including root argument 6 and Lightning argument 0. Only the low
        // byte of the random cloud passes changes, to 5.
        WeatherItemData group = Sky.createRootObject(area, 6);
        group.addInner(Lightning.createItemData(group, 0, false));
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 5, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 5, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 5, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 8, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 8, false);
        group.addInner(cloud);
        return group;
    }

    //小雷雨 (11)
    private static WeatherItemData thunderLightDay(RectF area) {
        // Like thunderSnowDay except for low byte 6 in the random passes. As a result codes 6, 10
        // and 11 differ only in that one byte.
        WeatherItemData group = Sky.createRootObject(area, 6);
        group.addInner(Lightning.createItemData(group, 0, false));
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 6, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 6, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 6, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 8, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 8, false);
        group.addInner(cloud);
        return group;
    }

    //晴 (20)
    private static WeatherItemData clearNight(RectF area) {
        // Night roots start at argument 10. This scene has no clouds: it adds a Moon, then the
        // stars, then a single Meteor, in that order.
        WeatherItemData group = Sky.createRootObject(area, 10);
        WeatherItemData moon = Moon.createItemData(group, 0, false);
        group.addInner(moon);

        // Between 20 and 30 Star children, all built with argument 0. Any difference between stars
        // comes from Star.createItemData.
        int n = WeatherItem.randomInt(20, 30);
        for (int i = 0; i < n; i++) {
            WeatherItemData star = Star.createItemData(group, 0, false);
            group.addInner(star);
        }

        // Exactly one Meteor per clear or few-clouds night scene, added after all the stars.
        WeatherItemData meteor = Meteor.createItemData(group, 0, false);
        group.addInner(meteor);

        return group;
    }

    //晴间多云 (21)
    private static WeatherItemData fewCloudsNight(RectF area) {
        // Same as clearNight with Moon argument 1, plus two cloud passes. They match
        // fewCloudsDay's bounds and third bytes but use low byte 10.
        WeatherItemData group = Sky.createRootObject(area, 11);
        WeatherItemData moon = Moon.createItemData(group, 1, false);
        group.addInner(moon);

        int n = WeatherItem.randomInt(20, 30);
        for (int i = 0; i < n; i++) {
            WeatherItemData star = Star.createItemData(group, 0, false);
            group.addInner(star);
        }

        WeatherItemData meteor = Meteor.createItemData(group, 0, false);
        group.addInner(meteor);

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 10, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 10, false);
            group.addInner(cloud);
        }
        return group;
    }

    //多云 (22)
    private static WeatherItemData scatteredCloudsNight(RectF area) {
        // BackCloud argument 11 is added before the Moon. Fewer stars are built, between 10 and
        // 15, with Star argument 1 instead of 0. There is no Meteor.
        WeatherItemData group = Sky.createRootObject(area, 12);
        group.addInner(BackCloud.createItemData(group, 11, false));
        WeatherItemData moon = Moon.createItemData(group, 2, false);
        group.addInner(moon);

        int n = WeatherItem.randomInt(10, 15);
        for (int i = 0; i < n; i++) {
            WeatherItemData star = Star.createItemData(group, 1, false);
            group.addInner(star);
        }

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 11, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 11, false);
            group.addInner(cloud);
        }
        return group;
    }

    //阴 (23)
    private static WeatherItemData cloudyFogNight(RectF area) {
        // No moon, no stars and, unlike cloudyFogDay, no fog. It holds only a BackCloud and three
        // cloud passes with low byte 12.
        WeatherItemData group = Sky.createRootObject(area, 13);
        group.addInner(BackCloud.createItemData(group, 11, false));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 12, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 12, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(4, 5);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 12, false);
            group.addInner(cloud);
        }
        return group;
    }

    //阵雨 (27)
    private static WeatherItemData showersNight(RectF area) {
        // Mirrors showersDay with night arguments: root 17, BackCloud 12, Rain 16, low byte 15 in
        // the random passes and 19 in the fixed clouds.
        WeatherItemData group = Sky.createRootObject(area, 17);
        group.addInner(BackCloud.createItemData(group, 12, false));
        // Rain's last argument is true here, while lightRainNight passes false with the same root
        // argument.
        group.addInner(Rain.createItemData(group, 16, true));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 15, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 15, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 15, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 19, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 19, false);
        group.addInner(cloud);
        return group;
    }

    //小雨 (29)
    private static WeatherItemData lightRainNight(RectF area) {
        // Shares root 17 with showersNight. It passes false as Rain's last argument and keeps the
        // fixed-cloud low byte of 19.
        WeatherItemData group = Sky.createRootObject(area, 17);
        group.addInner(BackCloud.createItemData(group, 12, false));
        group.addInner(Rain.createItemData(group, 17, false));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 16, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 16, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 16, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 19, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 19, false);
        group.addInner(cloud);
        return group;
    }

    //雨 (25)
    private static WeatherItemData rainNight(RectF area) {
        // Root 14 with Rain argument 14. The random passes use low byte 13 and the fixed clouds
        // use 17.
        WeatherItemData group = Sky.createRootObject(area, 14);
        group.addInner(BackCloud.createItemData(group, 12, false));
        group.addInner(Rain.createItemData(group, 14, true));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 13, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 13, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 13, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 17, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 17, false);
        group.addInner(cloud);
        return group;
    }

    //雪雨 (24)
    private static WeatherItemData snowRainNight(RectF area) {
        // Root 15 with Rain argument 15 and no BackCloud. The third pass has bounds 2 and 4, as in
        // snowRainDay.
        WeatherItemData group = Sky.createRootObject(area, 15);
        group.addInner(Rain.createItemData(group, 15, true));

        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 14, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 14, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 14, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 18, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 18, false);
        group.addInner(cloud);
        return group;
    }

    //雷雨 (26)
    private static WeatherItemData thunderNight(RectF area) {
        // Lightning argument 1 instead of the daytime 0. The cloud arguments are identical to
        // snowRainNight's.
        WeatherItemData group = Sky.createRootObject(area, 16);
        group.addInner(Lightning.createItemData(group, 1, false));
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 14, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 14, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 14, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 18, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 18, false);
        group.addInner(cloud);
        return group;
    }

    //雾 (28)
    private static WeatherItemData fogNight(RectF area) {
        // A Moon with argument 3 followed only by fog.
        WeatherItemData group = Sky.createRootObject(area, 18);
        group.addInner(Moon.createItemData(group, 3, false));

        // Between 30 and 40 Fog children, more than fogDay's 20 to 30.
        int count = WeatherItem.randomInt(30, 40);
        for (int i = 0; i < count; i++) {
            WeatherItemData fog = Fog.createItemData(group, 0, false);
            group.addInner(fog);
        }
        return group;
    }

    //暴雪 (30)
    private static WeatherItemData thunderSnowNight(RectF area) {
        // Shares root 16 with thunderNight. Its random passes use low byte 15.
        WeatherItemData group = Sky.createRootObject(area, 16);
        group.addInner(Lightning.createItemData(group, 1, false));
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 15, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 15, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 15, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 18, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 18, false);
        group.addInner(cloud);
        return group;
    }

    //小雷雨 (31)
    private static WeatherItemData thunderLightNight(RectF area) {
        // Identical to thunderSnowNight except for low byte 16 in the random passes.
        WeatherItemData group = Sky.createRootObject(area, 16);
        group.addInner(Lightning.createItemData(group, 1, false));
        int count = WeatherItem.randomInt(2, 3);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 1 << 8 | 16, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(3, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 2 << 8 | 16, false);
            group.addInner(cloud);
        }
        count = WeatherItem.randomInt(2, 4);
        for (int i = 0; i < count; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, count << 24 | i << 16 | 3 << 8 | 16, false);
            group.addInner(cloud);
        }

        for (int i = 0; i < 2; i++) {
            WeatherItemData cloud = Cloud.createItemData(group, i << 16 | 2 << 24 | 1 << 8 | 18, false);
            group.addInner(cloud);
        }

        WeatherItemData cloud = Cloud.createItemData(group, 1 << 24 | 2 << 8 | 18, false);
        group.addInner(cloud);
        return group;
    }

    //生成一个天气对象
    public Weather(WeatherItemData item) {
        // The usual call chain is new Weather(Weather.buildScene(area, code)). The root item is
        // created from the data's type name and the data itself, with null as the third argument.
        bounds = item.getScreenRect();
        rootItem = WeatherItem.createItem(item.getTypeName(), item, null);
    }

    /**
     * Passes the level straight to the root item's update. Its meaning and range are left to
     * WeatherItem and are not checked here.
     */
    public void setLevel(int level) {
        rootItem.update(level);
    }

    /**
     * Drawing is delegated entirely to the root item, and the canvas is passed on unchanged.
     */
    public void draw(Canvas canvas) {
        rootItem.draw(canvas);
    }

    /**
     * Pushes new data into the existing item tree instead of building a new one. bounds is not
     * refreshed here, so data with a different screen rectangle leaves bounds at the constructor's
     * value.
     */
    public void applyData(WeatherItemData item) {
        rootItem.updateFrom(item);
    }
}
