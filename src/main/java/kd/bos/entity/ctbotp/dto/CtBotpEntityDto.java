/*
 * Plain holder of seven strings describing one bill: its id, number and name, its business app by
 * id and name, and its cloud by name and number. All seven are null until set. Nothing ties an app
 * id to its name or a cloud name to its number.
 */
package kd.bos.entity.ctbotp.dto;

/**
 * A bill of a tenant with its business app and cloud, as the GETENTITYOBJECT API lists it.
 */
public class CtBotpEntityDto {
    /**
     * The id is kept as a String, not a long, so it passes through without being parsed.
     */
    private String id;
    private String number;
    private String name;
    private String bizAppId;
    /**
     * The app is given by id and name, and the cloud by name and number. There is no cloud id
     * field and no app number field.
     */
    private String bizAppIdName;
    private String bizcloudName;
    private String bizcloudNumber;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getBizAppIdName() {
        return bizAppIdName;
    }

    public void setBizAppIdName(String bizAppIdName) {
        this.bizAppIdName = bizAppIdName;
    }

    public String getBizcloudName() {
        return bizcloudName;
    }

    public void setBizcloudName(String bizcloudName) {
        this.bizcloudName = bizcloudName;
    }

    public String getBizcloudNumber() {
        return bizcloudNumber;
    }

    public void setBizcloudNumber(String bizcloudNumber) {
        this.bizcloudNumber = bizcloudNumber;
    }
}
