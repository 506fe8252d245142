/*
 * Per-user room state with equality and ordering helpers. Equality compares only user_id, role_id
 * and state, while ordering uses only role_id, so isSame and order look at different fields.
 */
package com.calvilio.engine.sdk.bean;

import java.util.Arrays;

public class CalviLioRoomUserState implements Comparable<CalviLioRoomUserState> {
    /**
     * 用户ID
     */
    public int user_id;
    /**
     * 角色ID
     */
    public int role_id;

    /**
     * 用户状态 (用户准备与否的标志)
     */
    public int state;
    /**
     * 自动准备标志0手动 1自动
     */
    public int is_auto;

    /**
     * 成绩
     */
    public int grade;
    /**预留参数1*/
    public int extend1;
    /**预留参数2*/
    public int extend2;
    /**预留参数3*/
    public int extend3;
    /**预留参数4*/
    public int extend4;


    public CalviLioRoomUserState() {
    }

    public CalviLioRoomUserState(int user_id, int role_id, int state) {
        this.user_id = user_id;
        this.role_id = role_id;
        this.state = state;
    }


    /**
     * 判断两个数组中的用户状态是否相同
     *
     * @param src 要对比的源
     * @param des 目标源
     * @return true 对比的两个信息完全相同，flase 对比的不相同
     */
    public static boolean isSame(CalviLioRoomUserState[] src, CalviLioRoomUserState[] des) {

        // Arrays.equals is order-sensitive and relies on equals below, so the same users in
        // another order give false, while arrays differing only in grade or the extend fields give
        // true.
        return Arrays.equals(src, des);
    }

    /**
     * The arrays differ at index 1, so isSame prints false; sorting states1 by role_id then prints
     * user IDs 0, 1, 2.
     */
    public static void main(String[] st) {
        CalviLioRoomUserState[] states =
                {new CalviLioRoomUserState(0, 0, 0), new CalviLioRoomUserState(1, 1, 1),
                        new CalviLioRoomUserState(2, 2, 2)};
        CalviLioRoomUserState[] states1 =
                {new CalviLioRoomUserState(0, 0, 0), new CalviLioRoomUserState(2, 2, 1),
                        new CalviLioRoomUserState(1, 1, 1)};

        System.out.println(isSame(states, states1));

        order(states1);

        for (int i = 0; i < states1.length; i++) {
            CalviLioRoomUserState state = states1[i];
            System.out.println(state.user_id);
        }
    }

    public static void order(CalviLioRoomUserState[] states) {
        // Sorts in place by ascending role_id; Arrays.sort on objects is stable, so equal roles
        // keep their order.
        Arrays.sort(states);
    }

    @Override public int compareTo(CalviLioRoomUserState another) {
        // The sign of the role difference sets the order; a null argument compares as equal.
        return another == null ? 0 : this.role_id - another.role_id;
    }

    @Override public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof CalviLioRoomUserState) {
            CalviLioRoomUserState u = (CalviLioRoomUserState) obj;
            if (u.user_id == user_id && u.role_id == role_id && u.state == state) {
                return true;
            }
        }
        // Falls back to Object identity, so a non-matching instance equals only itself.
        return super.equals(obj);
    }
}
