/*
 * Carries the list that fastjson parses from the family_list key, reusing ContentAdsBean for each
 * entry.
 */
package com.free.ads.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FamilyAdsConfig {

    @JSONField(name = "family_list")
    private List<ContentAdsBean> familyList;

    public List<ContentAdsBean> getFamilyList() {
        return familyList;
    }

    public void setFamilyList(List<ContentAdsBean> familyList) {
        this.familyList = familyList;
    }

    /**
     * Prints the list through each bean's own toString.
     */
    @Override
    public String toString() {
        return "FamilyAdsConfig{" +
                "familyList=" + familyList +
                '}';
    }
}
