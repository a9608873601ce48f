package lanretra.com.liangpinhezi.school_choose;

import java.util.List;

/**
 * 省份字母列表.
 */
public class AlphaList {
    //用于记录每一个字母标签对应的省市列表
    public List<List<Province>> content;
}
