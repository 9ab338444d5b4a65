CREATE TABLE IF NOT EXISTS agile_data_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    parent_id VARCHAR(64) NULL,
    skill_type INT NULL,
    user_id VARCHAR(64),
    user_name VARCHAR(128),
    tenant_id VARCHAR(64),
    tenant_name VARCHAR(128),
    terminal VARCHAR(64),
    generate_serial_no BIGINT,
    snapshot_id VARCHAR(128),
    question TEXT,
    success INT DEFAULT 0,
    source_code VARCHAR(64),
    source_name VARCHAR(128),
    application_code VARCHAR(255),
    application_name VARCHAR(255),
    log_save_success VARCHAR(8) DEFAULT 'N',
    reason TEXT,
    problem_type VARCHAR(64),
    feedback_type INT DEFAULT 0,
    error_answer TEXT,
    answer_opinion TEXT,
    check_opinions TEXT,
    back_content TEXT,
    create_time DATETIME,
    answer_time DATETIME,
    res_sec_time VARCHAR(32),
    create_back_time DATETIME,
    modify_time DATETIME,
    KEY idx_serial (generate_serial_no)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS agile_data_deal_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    generate_serial_no BIGINT,
    pinpoint_id VARCHAR(128),
    component_id VARCHAR(64),
    component_name VARCHAR(128),
    original_log LONGTEXT,
    scrumbi_deal_log LONGTEXT,
    params LONGTEXT,
    reason TEXT,
    suggest TEXT,
    success VARCHAR(8),
    status VARCHAR(8),
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP,
    KEY idx_serial (generate_serial_no)
) DEFAULT CHARSET = utf8mb4;

CREATE TABLE IF NOT EXISTS echo_information (
    id INT AUTO_INCREMENT PRIMARY KEY,
    message_id BIGINT,
    complex_content LONGTEXT,
    complex_extend LONGTEXT,
    create_time DATETIME DEFAULT CURRENT_TIMESTAMP
) DEFAULT CHARSET = utf8mb4;
