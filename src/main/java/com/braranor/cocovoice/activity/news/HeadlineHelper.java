/*
 * Static helpers that order a news list in place. The first live headline (not type 1 and not yet
 * expired) goes to the top, the other non-type-1 items are sorted newest first by NewsComparator,
 * and type-1 items keep their original indices. formatList drives this. It removes the headline,
 * lets sortNormalNews pull out the type-1 items, sort the rest and put them back at their recorded
 * indices, and then puts the headline at index 0. Separate lookups find the first or last type-0
 * item that is not a live headline.
 */
package com.braranor.cocovoice.activity.news;

import com.braranor.cocovoice.dao.model.SomaNewsItemModel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HeadlineHelper {

    private HeadlineHelper() {
    }

    /**
     * Valid means not null, marked as a headline, and not yet expired by headLineExpired.
     */
    public static boolean isValidHeadline(SomaNewsItemModel model) {
        if (model != null && model.isHeadLine && !headLineExpired(model)) {
            return true;
        }
        return false;
    }

    /**
     * Only element 0 is checked, so the answer is meaningful on a list already ordered by
     * formatList.
     */
    public static boolean hasHeadline(List<SomaNewsItemModel> list) {
        if (list == null || list.size() == 0)
            return false;
        return isValidHeadline(list.get(0));
    }

    /**
     * Scans front to back for the first type-0 item that is either not a headline or an expired
     * headline. Live headlines and other types are skipped. Returns null when nothing matches or
     * the list is null.
     */
    public static SomaNewsItemModel getFirstValidNormalModel(List<SomaNewsItemModel> origin) {
        if (origin != null) {
            for (SomaNewsItemModel model : origin) {
                if (!(model.news_type == 0))
                    continue;

                if (model.isHeadLine) {
                    if (model.isHeadLine && headLineExpired(model)) {
                        return model;
                    }
                } else {
                    return model;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Same rule as getFirstValidNormalModel, scanning from the back.
     */
    public static SomaNewsItemModel getLastValidNormalModel(List<SomaNewsItemModel> origin) {
        if (origin != null) {
            for (int i = origin.size() - 1; i >= 0; --i) {
                SomaNewsItemModel model = origin.get(i);
                if (!(model.news_type == 0))
                    continue;

                if (model.isHeadLine) {
                    if (headLineExpired(model)) {
                        return model;
                    }
                } else {
                    return model;
                }
            }
            return null;
        }
        return null;
    }

    // A headline expires two hours after its creation time rounded up to the full hour
    public static boolean headLineExpired(SomaNewsItemModel model) {
        // Example: create_time 5,000,000 ms rounds up to 7,200,000, so the headline expires once
        // the current time reaches 14,400,000. Items not marked as headlines never count as
        // expired.
        if (model.isHeadLine
                && (System.currentTimeMillis() - roundUpToHour(model.create_time)) >= 7200000L) {
            return true;
        }
        return false;
    }

    /**
     * 3,600,000 stays as it is, and 3,600,001 becomes (1 + 1) × 3,600,000 = 7,200,000.
     */
    private static Long roundUpToHour(long l) {
        if (l % 3600000 == 0)
            return l;
        return (l / 3600000 + 1) * 3600000;
    }

    /**
     * Records each type-1 item's index so it can go back into the same slot after the rest are
     * sorted.
     */
    private static Map<SomaNewsItemModel, Integer> buildNewsTypeIndexMap(List<SomaNewsItemModel> list) {
        Map<SomaNewsItemModel, Integer> map = new HashMap<>();
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); ++i) {
                SomaNewsItemModel model = list.get(i);
                if (model.news_type == 1) {
                    map.put(model, i);
                }
            }
        }
        return map;
    }

    /**
     * List.remove(Object) drops the first element equal to each key.
     */
    private static void removeEntries(List<SomaNewsItemModel> list, Map<SomaNewsItemModel, Integer> map) {
        if (list != null && map != null) {
            Iterator<Map.Entry<SomaNewsItemModel, Integer>> iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<SomaNewsItemModel, Integer> entry = iter.next();
                list.remove(entry.getKey());
            }
        }
    }

    /**
     * Entries go back in ascending index order. An index past the end appends instead of
     * throwing.
     */
    private static void reinsertEntries(List<SomaNewsItemModel> list, Map<SomaNewsItemModel, Integer> map) {
        if (list != null && map != null) {
            // Ascending order matters because each insert shifts later elements right. Restoring
            // lower indices first puts every item back at its recorded position.
            TreeMap<Integer, SomaNewsItemModel> byIndex = new TreeMap<>();
            for (Map.Entry<SomaNewsItemModel, Integer> entry : map.entrySet()) {
                byIndex.put(entry.getValue(), entry.getKey());
            }
            for (Map.Entry<Integer, SomaNewsItemModel> entry : byIndex.entrySet()) {
                int pos = entry.getKey();
                if (pos >= list.size()) {
                    list.add(entry.getValue());
                } else {
                    list.add(pos, entry.getValue());
                }
            }
        }
    }

    /**
     * Example: [A, T1, B, C, T2, D] with type-1 items at 1 and 4. Removing them leaves [A, B, C,
     * D], which is sorted newest first. Inserting at 1 and then at 4 puts T1 and T2 back in their
     * slots.
     */
    private static void sortNormalNews(List<SomaNewsItemModel> list) {
        if (list != null && list.size() != 0) {
            Map<SomaNewsItemModel, Integer> indexMap = buildNewsTypeIndexMap(list);
            removeEntries(list, indexMap);
            Collections.sort(list, new NewsComparator());
            reinsertEntries(list, indexMap);
        }
    }

    /**
     * The headline is taken out before sorting so it does not compete by time, then placed at 0.
     * Type-1 indices are measured in the list without the headline, so those items end up one
     * position later. The list is changed in place and the same reference is returned, and null
     * comes back as null.
     */
    public static List<SomaNewsItemModel> formatList(List<SomaNewsItemModel> list) {
        if (list != null) {
            SomaNewsItemModel headline = findHeadlineFromListIFExist(list);
            if (headline == null) {
                sortNormalNews(list);
            } else {
                list.remove(headline);
                sortNormalNews(list);
                list.add(0, headline);
            }
        }
        return list;
    }

    /**
     * Returns the first item, in list order, that is not type 1 and is a live headline.
     */
    public static SomaNewsItemModel findHeadlineFromListIFExist(List<SomaNewsItemModel> list) {
        if (list != null && list.size() != 0) {
            for (SomaNewsItemModel news : list) {
                if (news.news_type != 1 && isValidHeadline(news)) {
                    return news;
                }
            }
            return null;
        }
        return null;
    }

}
