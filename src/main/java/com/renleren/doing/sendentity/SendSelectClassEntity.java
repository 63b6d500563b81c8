package com.renleren.doing.sendentity;

/**
 * @Description: 选行业分类出传递的参数类
 * 空类，不用传递参数
 */
public class SendSelectClassEntity {
}
