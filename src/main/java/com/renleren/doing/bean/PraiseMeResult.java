/*
 * Result wrapper holding a list of PraiseMeData entries and a sum_page value, which is kept as a
 * string, not a number.
 */
package com.renleren.doing.bean;

import java.util.ArrayList;

public class PraiseMeResult {
    private ArrayList<PraiseMeData> data;
    private String sum_page;

    public String getSum_page() {
        return sum_page;
    }

    public void setSum_page(String sum_page) {
        this.sum_page = sum_page;
    }

    public ArrayList<PraiseMeData> getData() {
        return data;
    }

    public void setData(ArrayList<PraiseMeData> data) {
        this.data = data;
    }

    /**
     * Inner, not static, class: each PraiseMeData is tied to an enclosing PraiseMeResult instance,
     * so creating one needs that outer object.
     */
    public class PraiseMeData {

        private LikeArrayData like_array;

        public LikeArrayData getLike_array() {
            return like_array;
        }

        public void setLike_array(LikeArrayData like_array) {
            this.like_array = like_array;
        }


    }
}
