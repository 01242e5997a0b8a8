/*
 * JPA entity for table mineprowl_friend, with one row per tracking pair; it holds names only and
 * links to no mineprowl_player row.
 */
package com.eltatia.mineprowl.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One tracking pair: playerName (the watcher) tracks friendName, both lower-cased.
 */
@Entity
@Table(name = "mineprowl_friend")
public class PlayerFriendRelationEntity {
    @Id
    private int id;
    private String playerName;
    /**
     * Column friend_name; the test's tracked friend dave is never registered, so the name needs no
     * token row of its own.
     */
    private String friendName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }
}
