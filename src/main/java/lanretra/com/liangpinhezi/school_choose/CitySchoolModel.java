package lanretra.com.liangpinhezi.school_choose;

import java.util.List;

/**
 * 后台返回JSON格式（包含省市列表和学校列表）.
 */
public class CitySchoolModel {

    //keyList
    public List<Province> city;

    //valuesMap(注意：数组对应city列表)
    public List<List<School>> school;
}
