package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The large model's answer as its log prints it.
 */
@Data
@NoArgsConstructor
public class ScrumBiModelLog implements Serializable {

    private static final long serialVersionUID = 1L;

    private String model;

    private String promptName;

    private Usage usage;
}
