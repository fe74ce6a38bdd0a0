/*
 * Turns news models into list cards and splices ad cards between them. buildItems first adjusts
 * each model's img_show_type: a leading headline is forced to the big style, and no two big items
 * stay in a row. It then maps news_type and img_show_type to a card class, and insertAds inserts
 * ads at fixed intervals into that card list. Static state carries over between insertAds calls:
 * adsInserted records which spacing the last call used, and cachedAds holds the ads it placed, so
 * a later pull-up load can reuse the same ads in the same slots.
 */
package com.braranor.cocovoice.activity.news;

import com.braranor.cocovoice.activity.ad.news.NewsAdItem;
import com.braranor.cocovoice.activity.listitem.ListItem;
import com.braranor.cocovoice.activity.news.card.AdCard;
import com.braranor.cocovoice.activity.news.card.BigVideoCard;
import com.braranor.cocovoice.activity.news.card.NewsCard;
import com.braranor.cocovoice.activity.news.card.NormalCard;
import com.braranor.cocovoice.activity.news.card.ToutiaoCard;
import com.braranor.cocovoice.activity.news.card.VideoCard;
import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 广告插入逻辑
 */
class NewsAdPlacer {

    /**
     * Window size for isAdNearby, which checks this many positions on each side of the location,
     * counting the location itself on both sides.
     */
    private static int adInterval = 3;

    /**
     * Ads placed by the most recent insertAds call, indexed by slot. A pull-up call reuses
     * cachedAds.get(i) for slot i when that entry exists, then replaces the whole list.
     */
    private static List<NewsAdItem> cachedAds = new ArrayList<>();
    /**
     * Mutates img_show_type on the passed models before mapping them, so those models keep the
     * adjusted style afterwards. Models whose news_type is neither 0 nor 1 get no card.
     */
    public static List<ListItem> buildItems(List<SomaNewsItemModel> newsItemModelList) {
        List<ListItem> itemList = new ArrayList<>();
        if (newsItemModelList == null || newsItemModelList.size() == 0) {
            return itemList;
        }

        // An active headline in front always gets the big-image style, and this happens before the
        // run limiting below looks at its neighbour.
        if (NewsListUtils.startsWithActiveHeadLine(newsItemModelList)) {
            SomaNewsItemModel item = newsItemModelList.get(0);
            item.img_show_type = 1;
        }
        limitConsecutiveImages(newsItemModelList);
        for (SomaNewsItemModel item : newsItemModelList) {
            if (item.news_type == 0) {
                if (item.img_show_type == 0) {
                    itemList.add(new NormalCard(item));
                } else {
                    itemList.add(new ToutiaoCard(item));
                }
            } else if (item.news_type == 1) {
                if (item.img_show_type == 0) {
                    itemList.add(new VideoCard(item));
                } else {
                    itemList.add(new BigVideoCard(item));
                }
            }
        }
        return itemList;
    }

    /**
     * Scans left to right and demotes an item when the item before it is still big after earlier
     * demotions. A run of big items therefore alternates: 1,1,1 becomes 1,0,1.
     */
    private static void limitConsecutiveImages(List<SomaNewsItemModel> newsItemList) {
        if (newsItemList == null || newsItemList.size() <= 1 ) return;
        for (int i = 1; i < newsItemList.size(); i++) {
            if (newsItemList.get(i).img_show_type == 1 &&
                    newsItemList.get(i - 1).img_show_type == 1 )
                newsItemList.get(i).img_show_type = 0;
        }
    }

    /**
     * Inserts into itemList in place. adItems must be non-empty, because slot i takes
     * adItems.get(i % adItems.size()), and the ads cycle when there are fewer ads than slots.
     */
    public static void insertAds(List<ListItem> itemList,
                                 List<NewsAdItem> adItems,
                                 boolean isFirstLoad,
                                 String loadAction) {

        if (itemList.size() == 0) return;
        boolean isFirstLoadFlag = isFirstLoad;
        // A pull-up that follows a first-load layout keeps the first-load spacing, so ads appended
        // below match the ones above.
        if (adsInserted && "ACTION_LOAD_PULLUP".equals(loadAction)) {
            isFirstLoadFlag = true;
        }


        List<Integer> bigAdPositions = new ArrayList<>();
        if (isFirstLoadFlag) {
            if (itemList.size() < 4) return;
            adsInserted = true;
            List<NewsAdItem> newNewsAdItemList = new ArrayList<>();


            // One ad per 6 items after the first 4, at indices 4, 11, 18 and so on, leaving 6 news
            // cards between ads. Example: 10 items give (10-4)/6+1 = 2 ads, at 4 and then at 11,
            // which is the end of the list after the first insert.
            int adCount = (itemList.size() - 4) / (6) + 1;

            Random random = new Random();
            for(int i =0;i < adCount; i++) {

                int insertPosition = 4+7*i;
                NewsAdItem adItem = adItems.get(i%adItems.size());

                // On pull-up the slot reuses the ad cached from the previous call at the same
                // index, without touching its dismissed flag and without big-ad tracking.
                if ("ACTION_LOAD_PULLUP".equals(loadAction) && i < cachedAds.size()) {
                    adItem = cachedAds.get(i);
                    itemList.add(insertPosition, new AdCard(adItem));
                } else {

                    if (adItem.isSomaType()) {
                        itemList.add(insertPosition, new AdCard(adItem));
                        // Positions are recorded at insert time. Every later insert lies further
                        // down the list, so these indices stay valid.
                        if (adItem.isBigPicAd()) bigAdPositions.add(insertPosition);
                    } else {
                        // Checked before the ad goes in. For insertPosition 4 the window covers
                        // indices 1 to 5: the three cards above the slot and the two that end up
                        // below it.
                        boolean nearToutiao = isAdNearby(itemList,insertPosition-1);
                        if(nearToutiao)
                        {
                            adItem.setDismissed(false);
                            itemList.add(insertPosition, new AdCard(adItem));
                        }else
                        {
                            // With no big-image news card in the window, the flag is picked at
                            // random for each ad.
                            adItem.setDismissed(random.nextBoolean());
                            itemList.add(insertPosition, new AdCard(adItem));
                        }
                    }
                }

                newNewsAdItemList.add(adItem);
            }
            cachedAds = newNewsAdItemList;
        } else {
            if (itemList.size() < 3) return;
            adsInserted = false;
            List<NewsAdItem> newAdsList = new ArrayList<>();

            // Second spacing: one ad per 8 items after the first 3, at indices 3, 12, 21 and so
            // on. Example: 11 items give (11-3)/8+1 = 2 ads, at 3 and at 12.
            int adCount = (itemList.size() - 3) / (8) + 1;


            Random random = new Random();

            for(int i =0;i < adCount; i++) {
                int insertPosition = 3+9*i;

                NewsAdItem adItem = adItems.get(i%adItems.size());

                if ("ACTION_LOAD_PULLUP".equals(loadAction) && i < cachedAds.size()) {
                    adItem = cachedAds.get(i);
                    itemList.add(insertPosition, new AdCard(adItem));
                } else {

                    if (adItem.isSomaType()) {
                        itemList.add(insertPosition, new AdCard(adItem));
                        if (adItem.isBigPicAd()) bigAdPositions.add(insertPosition);
                    } else {

                        boolean nearToutiao = isAdNearby(itemList,insertPosition-1);
                        if(nearToutiao)
                        {
                            adItem.setDismissed(false);
                            itemList.add(insertPosition, new AdCard(adItem));
                        }else
                        {
                            adItem.setDismissed(random.nextBoolean());
                            itemList.add(insertPosition, new AdCard(adItem));
                        }
                    }
                }
                newAdsList.add(adItem);
            }
            cachedAds = newAdsList;
        }



        // Each big soma ad turns a big-image news card directly above or below it into a normal
        // card over the same model. The card at index 0 is never changed, because of the position
        // > 0 test.
        for (Integer bigAdPosition: bigAdPositions) {
            int position = bigAdPosition - 1;
            if (position > 0 ) {
                ListItem item = itemList.get(position);
                if (item instanceof ToutiaoCard) {
                    SomaNewsItemModel newsItem = ((ToutiaoCard) item).getNewsItem();
                    itemList.set(position, new NormalCard(newsItem));
                }
            }
            position = bigAdPosition + 1;
            if (position < itemList.size()) {
                ListItem item = itemList.get(position);
                if (item instanceof ToutiaoCard) {
                    SomaNewsItemModel newsItem = ((ToutiaoCard) item).getNewsItem();
                    itemList.set(position, new NormalCard(newsItem));
                }
            }
        }
    }

    /**
     * Returns true when any card from location-2 to location+2 has the Toutiao view type; the
     * location itself is checked twice. Every item in the window must be a NewsCard, or the cast
     * throws. An out-of-range location returns false.
     */
    public static boolean isAdNearby(List<ListItem> itemList,int location)
    {
        if(location > itemList.size()-1 || location < 0){
            return false;
        }
        for(int i=0;i<adInterval;i++)
        {
            int offsetLocation = location-i;
            if (offsetLocation < 0)
            {
                break;
            }else
            {
                NewsCard newsCard = (NewsCard) itemList.get(offsetLocation);
                if(newsCard.getViewType()== NewsCard.viewTypeToutiao)
                {
                    return true;
                }
                continue;
            }

        }

        for(int i=0;i<adInterval;i++)
        {
            int offsetLocation = location+i;
            if (offsetLocation > itemList.size()-1)
            {
                break;
            }else
            {
                NewsCard newsCard = (NewsCard) itemList.get(offsetLocation);
                if(newsCard.getViewType()== NewsCard.viewTypeToutiao)
                {
                    return true;
                }
                continue;
            }
        }
        return false;
    }

    /**
     * True after a first-load layout and false after the other layout. It is left untouched when
     * insertAds returns early.
     */
    private static boolean adsInserted;
}
