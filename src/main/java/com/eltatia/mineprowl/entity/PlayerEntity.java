/*
 * JPA entity for table mineprowl_player, where each row pairs a player name with a Prowl token
 * under an integer id; the persistence layer reads and fills it through the getters and setters.
 */
package com.eltatia.mineprowl.entity;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A player's Prowl token, stored under the lower-cased player name.
 */
@Entity
@Table(name = "mineprowl_player")
public class PlayerEntity {
    @Id
    private int id;
    /**
     * Stored in column player_name, the column the test queries.
     */
    private String playerName;
    private String token;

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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
