/*
 * Serializable holder for the user's profile with public fields, plus a toString built by
 * reflection over those fields.
 */
package com.lanbedor.logistics.truck.entity;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * 用户信息从接口获取
 */
public class UserInfoEntity implements Serializable{

	public String address;
	public int addressId;
	/* 公司序号 N-未导入公司  */
    public int companyId;
    public Long createDate;
    public String driverLicense;
    public long id;
    public String idCard;
    /* 公司图标 */
    public String img;
    /* 驾照过期 */
    public Long licenseExpires;
    /* 姓名 */
    public String name;
    public String phone;
    /* N-暂无车牌 */
    public String plateNumber;
    /* 1-车主   2-物流员工 */
    public int type;
    public Long updateDate;

    
    /**
     * 读取实体的所有公共字段并返回一个字符串
     */
    @Override
    public String toString() {
        String entityClassName = this.getClass().getSimpleName();
        String str = "";
        Field[] fields = this.getClass().getFields();
        // Each public field, inherited ones included, is written as name=value followed by a
        // newline and a comma; a null value prints as "null", and a field whose read throws is
        // skipped.
        for (Field field : this.getClass().getFields()) {
            try {
                str += field.getName() + "=" + field.get(this) + "\n,";
            } catch (Exception e) {
                continue;
            }
        }
        // The substring drops only the final comma, so if just a=1 and b=x were read the result is
        // "UserInfoEntity[a=1\n,b=x\n]"; with no public fields the brackets stay empty.
        return entityClassName + "[" + (fields.length == 0 ? "" : str.substring(0, str.length() - 1)) + "]";
    }


}
