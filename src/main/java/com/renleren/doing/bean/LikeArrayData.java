package com.renleren.doing.bean;

import com.renleren.doing.resultentity.Like;

/**
 * 收到的赞中的like_array，与动态里like_array的一项是同一个东西，字段见Like
 */
public class LikeArrayData extends Like {

}
