package com.jalvedex.resource;

/** Marks a part that keeps state for the player's session (its "__" pages for PageManager). */
public interface SessionListener {
}
