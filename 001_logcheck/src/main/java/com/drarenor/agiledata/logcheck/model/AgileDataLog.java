package com.drarenor.agiledata.logcheck.model;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The all-args constructor takes fields in declaration order, and many neighbours share a type, so
 * reordering or inserting fields silently shifts arguments at existing call sites.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AgileDataLog implements Serializable
{
	/**
	 * Changing this makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 7660900366389483717L;

	private int id;
	//用户ID
	private String userId;
	private String userName;
	private String tenantId;
	private String tenantName;
	//提问源头
	private String terminal;
	//生成序号
	private String generateSerialNo;
	//处理主机名
	private String snapshotId;
	//用户问题
	private String question;
	//回答结果
	private int success;
	/**
	 * Setting success does not update this, and setting this does not update success.
	 */
	private String successString;
	//来源应用code
	private String sourceCode;
	//来源应用name
	private String sourceName;
	//源数据code(s)
	private String applicationCode;
	//源数据name(s)
	private String applicationName;
	//日志保存成功的服务器主机名snapshotIds
	private String logSaveSuccess;
	//回答原因或回复结果
	private String reason;

	// (1：准确率 涵义变更为：数字员工主机名) / 2：用时时效 /3：数据新鲜度
	private String problemType;
	// (1:每日反馈/2:用户评价)
	private int feedbackType;
	//错误信息、错误原因、回答存在的问题
	private String errorAnswer;
	//回答意见
	private String answerOpinion;
	//回答改进、期待值、改进方法
	private String checkOpinions;
	//每日反馈人审核内容
	private String backContent;

	//源头 问题创建时间
	private Date createTime;
	//源头 问题创建时间
	private String createTimeString;
	//源头 问题回答时间
	private Date answerTime;
	//问题回答用时
	private String resSecTime;
	//问题反馈创建时间
	private Date createBackTime;
	//问题反馈修改时间
	private Date modifyTime;

}
