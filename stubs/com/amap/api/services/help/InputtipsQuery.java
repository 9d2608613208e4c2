// Stand-in for AMap search's InputtipsQuery: the typed text and the city to suggest places in.
package com.amap.api.services.help;

public class InputtipsQuery {
    final String mKeyword;
    final String mCity;
    boolean mCityLimit;

    public InputtipsQuery(String keyword, String city) {
        mKeyword = keyword == null ? "" : keyword;
        mCity = city == null ? "" : city;
    }

    public void setCityLimit(boolean cityLimit) {
        mCityLimit = cityLimit;
    }
}
