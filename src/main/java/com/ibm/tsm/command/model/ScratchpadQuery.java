package com.ibm.tsm.command.model;

/** Names the scratchpad entries to read. */
public record ScratchpadQuery(String major, String minor, String subject) {
}
