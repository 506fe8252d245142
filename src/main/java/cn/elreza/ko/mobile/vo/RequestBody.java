/*
 * Carries a command id, version, user id, type and message as public mutable fields.
 */
package cn.elreza.ko.mobile.vo;

public class RequestBody {

    private static final long serialVersionUID = 1L;
    public int cmd_id;
    public int version;
    public int user_id;
    public int Type;

    public String Message;

}
