/*
 * Builds a snapshot identifier from tenant and rule ids, optional company and site ids, a compact
 * timestamp and a random UUID, and records each generated id in a map shared by every instance.
 * The three-argument setSnapshotId sits beside the Lombok-generated one-argument setter, and the
 * chained accessors return the instance.
 */
package com.drarenor.agiledata.logcheck.model;

import com.drarenor.agiledata.logcheck.util.DateTimeUtil;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.util.CollectionUtils;

@Data
@Accessors(chain = true)
@AllArgsConstructor
@NoArgsConstructor
public class Snapshot implements Serializable {

    private static final long serialVersionUID = -197515265439699097L;

    /**
     * Static, so ids registered by any instance are visible to all; the values are empty strings
     * and only the keys carry information.
     */
    public final static Map<String, Object> snapshotContexts = new ConcurrentHashMap<>(16);

    private String snapshotId ="ADE_Snapshot-";
    private Context context;

    /**
     * Appends tenant, rule, eoc ids, a compact timestamp and a random UUID to the id and registers it.
     */
    public String setSnapshotId (String tenantId,String ruleId,Map<String, Object> eocMap){
        // If either id is non-null this branch is taken, so a missing one is written as the text
        // null.
        if (!CollectionUtils.isEmpty(eocMap) && (eocMap.get("eoc_company_id") != null || eocMap.get("eoc_site_id") != null)) {
            snapshotId = snapshotId + "-"+tenantId + "-"+ ruleId + "-"+eocMap.get("eoc_company_id")  + "-"+ eocMap.get("eoc_site_id") + "-"+coverTime() + "-" + UUID.randomUUID().toString();
        }else {
            // Leaves both id slots empty, giving three consecutive dashes after the rule id.
            snapshotId = snapshotId + "-"+tenantId + "-"+ ruleId + "--" + "-"+coverTime() + "-" + UUID.randomUUID().toString();
        }
        snapshotContexts.put(snapshotId,"");
        return snapshotId;
    }

    /**
     * Strips the separators from the current time in the default pattern.
     */
    private String coverTime (){
        StringBuffer returnTime = new StringBuffer();
        // The splits on dashes, then colons, then a space need at least three dash parts, three
        // colon parts and a space in the first colon part, otherwise an index exception is thrown.
        String[] dateParts = DateTimeUtil.getTodayTimeUseDefaultPattern().split("-");
        returnTime.append(dateParts[0]).append(dateParts[1]);
        String[] timeParts = dateParts[2].split(":");
        String[] dayAndHour = timeParts[0].split(" ");
        returnTime.append(dayAndHour[0]).append(dayAndHour[1]).append(timeParts[1]).append(timeParts[2]);
        return returnTime.toString();
    }

    public Map<String, Object> getSnapshotContexts() {
        return snapshotContexts;
    }

}
