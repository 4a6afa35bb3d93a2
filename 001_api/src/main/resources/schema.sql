CREATE TABLE IF NOT EXISTS gcpaas_api (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    path VARCHAR(255),
    group_id VARCHAR(64),
    request_method VARCHAR(16),
    status INT,
    auth_method VARCHAR(32),
    app_id VARCHAR(64),
    app_secret VARCHAR(64),
    groovy_script LONGTEXT,
    persistent_log INT,
    invoke_manual LONGTEXT,
    create_date DATETIME(3),
    update_date DATETIME(3)
);

CREATE TABLE IF NOT EXISTS gcpaas_api_group (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    name VARCHAR(255),
    parent_id VARCHAR(64),
    has_children TINYINT(1),
    create_date DATETIME(3),
    update_date DATETIME(3)
);

CREATE TABLE IF NOT EXISTS gcpaas_api_log (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    api_id VARCHAR(64),
    api_name VARCHAR(255),
    elapsed_time BIGINT,
    ip VARCHAR(255),
    server_ip VARCHAR(64),
    request_time DATETIME(3),
    status INT,
    create_date DATETIME(3)
);

CREATE TABLE IF NOT EXISTS gcpaas_api_log_detail (
    id VARCHAR(64) NOT NULL PRIMARY KEY,
    log_id VARCHAR(64),
    req_url VARCHAR(2048),
    req_method VARCHAR(16),
    req_header LONGTEXT,
    req_params LONGTEXT,
    req_body LONGTEXT,
    resp_header LONGTEXT,
    resp_body LONGTEXT,
    exception LONGTEXT
);
