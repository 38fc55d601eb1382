package com.free.ads;

import com.free.ads.bean.AdObject;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Chooses one ad at random, with the chance of each ad proportional to its weight.
 */
public class WeightedAdPicker {

    // cumulative weight -> ad; an ad is picked by a random point within the total weight
    private TreeMap<Double, AdObject> weightedAds = new TreeMap<Double, AdObject>();

    public WeightedAdPicker(List<AdObject> ads) {
        for (AdObject ad : ads) {
            // Keys are running totals. For example, weights 2, 3 and 5 give keys 2, 5 and 10. A
            // weight of 0 would repeat the previous key and replace that entry, so it is skipped.
            if (ad.getWeight() <= 0 && !weightedAds.isEmpty()) {
                continue;
            }
            double last = weightedAds.size() == 0 ? 0 : weightedAds.lastKey();
            this.weightedAds.put(last + ad.getWeight(), ad);
        }
    }

    public AdObject pick() {

        if (weightedAds.size() == 1) {
            return weightedAds.get(weightedAds.firstKey());
        } else if (weightedAds.size() > 1) {
            // Gives a value in [0, total). tailMap with false takes the first key strictly above
            // it: a value of 4.2 with keys 2, 5 and 10 picks key 5.
            double randomNumber = Math.random();
            double val = randomNumber * weightedAds.lastKey();
            SortedMap<Double, AdObject> selectionMap = weightedAds.tailMap(val, false);
            return weightedAds.get(selectionMap.firstKey());
        }
        // An empty list gives no ad, so callers must handle null.
        return null;
    }

}
