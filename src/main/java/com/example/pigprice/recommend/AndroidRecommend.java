package com.example.pigprice.recommend;

import com.example.pigprice.AndroidNews;

/**
 * 品牌推荐的一条：与资讯相同，wid、title、sj
 */
public class AndroidRecommend extends AndroidNews {
}
