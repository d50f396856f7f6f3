/*
 * Mutable holder of a community user's details handed to the game: ids, nickname, avatar link,
 * gender, city, plus a score and a rank. Each field has a plain getter and setter with no checks,
 * and any field never set stays null, false or 0.
 */
package com.elmetia.open;

/**
 * A community user as the game sees it.
 */
public class KTUser {
    private String userId;
    private String nickname;
    private String headerUrl;
    /**
     * gender is a bare int; this class gives no meaning to its values.
     */
    private int gender;
    private String city;
    private String gameUserId;
    private boolean needPresentNickname;
    /**
     * score is held as a String while rank is a long, so a caller that needs a numeric score must
     * parse it.
     */
    private String score;
    /**
     * rank defaults to 0 when it is never set.
     */
    private long rank;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public boolean isNeedPresentNickname() {
        return needPresentNickname;
    }

    public void setNeedPresentNickname(boolean needPresentNickname) {
        this.needPresentNickname = needPresentNickname;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public long getRank() {
        return rank;
    }

    public void setRank(long rank) {
        this.rank = rank;
    }
}
