/*
 * Describes an action by its id and its input and output parameter lists. Both lists start as
 * empty ArrayLists, so a no-args instance has non-null lists until a setter replaces them. The
 * static helper reduces a parameter list to its names.
 */
package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.util.CollectionUtils;

/**
 * action params define.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ActionParams implements Serializable {

    private static final long serialVersionUID = 8983470982349162875L;

    /** actionId. */
    private String actionId;

    /** output. */
    private List<BaseParam> output = new ArrayList<>(4);

    /** input. */
    private List<BaseParam> input = new ArrayList<>(4);


    /**
     * build ActionOutputs.
     *
     * @param output     action param define
     * @return outPuts
     */
    public static List<String> buildOutputNames(List<BaseParam> output) {
        // A null or empty list yields the shared immutable empty list, so callers must not add to
        // the result in that case.
        if (CollectionUtils.isEmpty(output)) {
            return Collections.EMPTY_LIST;
        }

        // Presized to the input, and names keep the list's order: params a, b give [a, b].
        List<String> outputNames = new ArrayList<>(output.size());
        for (BaseParam baseParam : output) {
            outputNames.add(baseParam.getName());
        }

        return outputNames;
    }


}
