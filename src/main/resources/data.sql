INSERT INTO campus (campus_id, campus_name) VALUES (1, 'Main Campus') ON CONFLICT DO NOTHING;
INSERT INTO departments (department_id, department_code, department_title, campus_id)
VALUES (1, 'REC', 'Records Office', 1) ON CONFLICT DO NOTHING;
