package talvator.com.weather;

/**
 * Ad unit ids and the ids of the containers and views of the advertisement banners.
 */

public abstract class AdUnitIdManager {
    public static final String BANNER_TEST = "ca-app-pub-3940256099942544/6300978111",
                BANNER_ONE = "ca-app-pub-0000000000000000/0000000001",
                BANNER_TWO="ca-app-pub-0000000000000000/0000000002", BANNER_THREE="ca-app-pub-0000000000000000/0000000003";


    /**
     * Both arrays list the three slots in the same order, so index i of the containers pairs with
     * index i of the banners.
     */
    public static int[] getAdContainerIds(){
        return new int[]{R.id.adViewContainer1, R.id.adViewContainer2, R.id.adViewContainer3};
    }

    public static int[] getAdBannersIds(){
        return new int[]{R.id.adView1, R.id.adView2, R.id.adView3};
    }
}
